/*
 * Runs the dedicated server as a child JVM on temporary world folders and checks what it prints
 * and the serverconfig files it leaves behind. The Server helper merges the process's output and
 * log, and next() reads until a line beginning "Core locked-crate loot:". Every start and every
 * reload must print that line, or the read runs on until the process ends. A @BeforeAll start on
 * an empty world records the printed text and the written doomedguns-server.toml, and several
 * tests seed their worlds from that file. start() launches, reads the first answer, sends "stop"
 * when a clean exit is expected, and asserts the exit status.
 */
package net.dorvavan.doomedguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server-start and reload jobs, each on a world folder of its own, through the launcher in its own JVM. */
class DoomedGunsServerTest {
    private static final String GUNS = "doomedguns-server.toml";
    private static final String CORE = "doomedmatu-server.toml";
    /**
     * A core file in the pre-split layout, with firearm settings under worldgen, simulation and
     * loot; its loot mixes gun entries with a bread entry that the legacy test expects to stay in
     * the core file.
     */
    private static final String LEGACY_CORE = """
            [worldgen]
            traderAmmoLotMin = 80
            traderAmmoLotMax = 120
            traderAmmoLotPrice = 40
            [simulation]
            quadMinigunTerrainDamage = false
            quadMinigunMaxBreakHardness = 4.5
            quadMinigunMaxBreakResistance = 20.0
            quadMinigunBlockBreakBudgetPerTick = 2
            [loot]
            lockedCrateLoot = ["doomedmatu:pistol 1 1", "minecraft:bread 2 3", "doomedmatu:9mmround 5 6"]
            """;
    /**
     * One legacy journal entry as it reads inside the core file's TOML array: the Java escapes
     * produce the backslash-quote that the file holds inside the quoted string, so contains()
     * checks match the file text. %s takes the captured value, so formatted(80) ends in value =
     * 80}.
     */
    private static final String JOURNAL = "doomedguns:legacy_core_server_config {path = [\\\"worldgen\\\", "
            + "\\\"traderAmmoLotMin\\\"], value = %s}";

    @TempDir
    static Path worlds;
    private static String freshOutput;
    private static String freshGuns;

    /** The launcher on a world folder: its console, and its output and log in one stream. */
    private static final class Server {
        private final Process process;
        private final BufferedReader output;
        private final Writer console;

        /**
         * Starts java from the running JVM's java.home with the same class path.
         * redirectErrorStream puts log output, including WARN lines, into the one stream that
         * next() reads.
         */
        Server(Path world) throws IOException {
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", world.toString())
                    .redirectErrorStream(true).start();
            output = process.inputReader();
            console = process.outputWriter();
        }

        /** What it prints until it has printed its answers, or until it ends. */
        String next() throws IOException {
            StringBuilder printed = new StringBuilder();
            // readLine returns null once the process ends and its output closes, so a start that
            // stops before the marker still returns everything it printed; the marker line itself
            // is kept in the result.
            for (String line; (line = output.readLine()) != null; ) {
                printed.append(line).append('\n');
                if (line.startsWith("Core locked-crate loot:")) break;
            }
            return printed.toString();
        }

        String command(String line) throws IOException {
            // Without the flush the command can sit in the buffer while next() blocks waiting for
            // an answer.
            console.write(line + "\n");
            console.flush();
            return next();
        }

        int exitStatus() throws InterruptedException {
            // Blocks until the process has ended, so it belongs after the stop command or a
            // refused start.
            return process.waitFor();
        }
    }

    private static Path world(String name, String guns, String core) throws IOException {
        // Null contents leave that file absent, so the server writes its defaults; the folder
        // returned is the world folder, the parent of serverconfig.
        Path serverConfig = Files.createDirectories(worlds.resolve(name).resolve("serverconfig"));
        if (guns != null) Files.writeString(serverConfig.resolve(GUNS), guns);
        if (core != null) Files.writeString(serverConfig.resolve(CORE), core);
        return serverConfig.getParent();
    }

    private static String file(Path world, String name) throws IOException {
        return Files.readString(world.resolve("serverconfig").resolve(name));
    }

    private static void edit(Path world, String name, String from, String to) throws IOException {
        String text = file(world, name);
        // Fails with the searched text as its message if that text is absent, so a change in the
        // written format cannot turn an edit into a silent no-op; replace() changes every
        // occurrence.
        assertTrue(text.contains(from), from);
        Files.writeString(world.resolve("serverconfig").resolve(name), text.replace(from, to));
    }

    /** Starts the server, stops it, and gives all it printed; a refused start gives its exit status 1. */
    private static String start(Path world, int exitStatus) throws Exception {
        // For an expected status of 0 the first answer is followed by stop; for any other status
        // no command is sent and the process is left to end by itself. The printed text is the
        // assertion message, so a failure shows the whole console.
        Server server = new Server(world);
        String printed = server.next();
        if (exitStatus == 0) printed += server.command("stop");
        assertEquals(exitStatus, server.exitStatus(), printed);
        return printed;
    }

    private static int count(String text, String part) {
        // Pattern.quote makes part literal, and find() resumes after each match, so matches never
        // overlap: count("aaa", "aa") is 1.
        Matcher matcher = Pattern.compile(Pattern.quote(part)).matcher(text);
        int count = 0;
        while (matcher.find()) count++;
        return count;
    }

    @BeforeAll
    static void startFreshWorld() throws Exception {
        // Neither file exists, so this run writes both default configs; freshGuns then holds the
        // default guns text that later tests start from.
        Path world = world("fresh", null, null);
        freshOutput = start(world, 0);
        freshGuns = file(world, GUNS);
    }

    @Test
    void freshWorldWritesDefaultConfigsAndRegistersTheContent() {
        assertTrue(freshOutput.contains("Doomed Guns initialized with save-compatible doomedmatu:* content IDs."));
        assertTrue(freshOutput.contains("Registered items (18):"));
        // Counts lines that begin with two spaces and doomedmatu:, one per registered item; the
        // tab line starts differently and server_rules has another namespace.
        assertEquals(18, count(freshOutput, "\n  doomedmatu:"));
        assertTrue(freshOutput.contains("Creative tab doomedmatu:doomed_weapons: title itemGroup.doomedmatu.weapons, "
                + "icon doomedmatu:pistol, 15 items [doomedmatu:pistol, "));
        // The tab lists 15 of the 18 items; this checks that casing and flammablepowder are not
        // adjacent in its list.
        assertFalse(freshOutput.contains("doomedmatu:casing, doomedmatu:flammablepowder"));
        assertTrue(freshOutput.contains("  doomedguns:server_rules \"Doomed: Guns\""));
        assertTrue(freshOutput.contains("minCount=100, maxCount=150, price=34]]"));
        assertTrue(freshOutput.contains("for doomedmatu:quad_minigun: Optional[StructuralImpactPolicy[terrainDamage=true"));
        assertTrue(freshOutput.contains("for doomedmatu:rifle: Optional.empty"));
        assertFalse(freshOutput.contains("WARN"), freshOutput);
        assertTrue(freshGuns.contains("#Fewest rounds in the reserved trader ammunition lot.") && freshGuns.contains("ammoLotMin = 100"));
        assertTrue(freshGuns.contains("shippedDefaultsSchemaVersion = 0"));
    }

    @Test
    void legacyWorldMovesItsFirearmSettingsOnce() throws Exception {
        Path world = world("legacy", null, LEGACY_CORE);
        String printed = start(world, 0);
        // A start on a world whose core file holds the legacy keys imports them and commits the
        // move in the same run.
        assertTrue(printed.contains("Imported legacy firearm server settings from doomedmatu-server.toml"), printed);
        assertTrue(printed.contains("Committed Doomed: Guns legacy migration"));
        String guns = file(world, GUNS);
        String core = file(world, CORE);
        // Each legacy value appears under its new key: quadMinigunTerrainDamage = false becomes
        // enabled = false, and legacyCoreImportVersion = 1 records the import. Only the two gun
        // loot entries move.
        for (String value : new String[] {"ammoLotMin = 80", "ammoLotMax = 120", "ammoLotPrice = 40", "enabled = false",
                "maxHardness = 4.5", "maxResistance = 20.0", "blockBreakBudgetPerTick = 2", "legacyCoreImportVersion = 1",
                "lockedCrateLoot = [\"doomedmatu:pistol 1 1\", \"doomedmatu:9mmround 5 6\"]"}) {
            assertTrue(guns.contains(value), value);
        }
        // The core keeps only the non-gun loot, its journal is emptied, and the moved keys are
        // gone.
        assertTrue(core.contains("lockedCrateLoot = [\"minecraft:bread 2 3\"]") && core.contains("legacyJournal = []"), core);
        assertFalse(core.contains("traderAmmoLot") || core.contains("quadMinigun"), core);

        // A second start must leave both files exactly as they were, which shows the import runs
        // once.
        start(world, 0);
        assertEquals(guns, file(world, GUNS));
        assertEquals(core, file(world, CORE));
    }

    @Test
    void refusedStartsLeaveTheDestinationAndKeepTheLegacyValues() throws Exception {
        // ammoLotMin = 50 is a deliberate value that differs from the legacy 80, and import
        // version 0 leaves the import undone, so the start is refused with exit status 1.
        Path conflict = world("conflict", freshGuns.replace("ammoLotMin = 100", "ammoLotMin = 50")
                .replace("legacyCoreImportVersion = 1", "legacyCoreImportVersion = 0"), LEGACY_CORE);
        String guns = file(conflict, GUNS);
        assertTrue(start(conflict, 1).contains("deliberate values already present in doomedguns-server.toml for "
                + "[traders.ammoLotMin]"));
        // The refusal writes nothing to the guns file, while the core journal already holds the
        // captured 80.
        assertEquals(guns, file(conflict, GUNS));
        assertTrue(file(conflict, CORE).contains(JOURNAL.formatted(80)));
        // Setting the value back to the default 100 clears the conflict, and the next start
        // imports 80.
        edit(conflict, GUNS, "ammoLotMin = 50", "ammoLotMin = 100");
        assertTrue(start(conflict, 0).contains("Committed Doomed: Guns legacy migration"));
        assertTrue(file(conflict, GUNS).contains("ammoLotMin = 80"));

        // A string where a number belongs refuses the start, leaves the guns file at import
        // version 0, and leaves the raw value in the journal as an escaped quoted string.
        Path wrongType = world("wrong-type", null, "[worldgen]\ntraderAmmoLotMin = \"many\"\n");
        assertTrue(start(wrongType, 1).contains("corrupt legacy config value 'worldgen.traderAmmoLotMin'"));
        assertTrue(file(wrongType, GUNS).contains("legacyCoreImportVersion = 0"));
        assertTrue(file(wrongType, CORE).contains(JOURNAL.formatted("\\\"many\\\"")));

        // Cuts the last two characters, so an entry ending in value = 80} becomes one ending in
        // value = 8. The server refuses this as a corrupt journal and leaves it in place.
        String damaged = JOURNAL.formatted(80).substring(0, JOURNAL.formatted(80).length() - 2);
        Path damagedJournal = world("damaged", null, "[migration]\nlegacyJournal = [\"" + damaged + "\"]\n");
        assertTrue(start(damagedJournal, 1).contains("incomplete/corrupt legacy migration journal"));
        assertTrue(file(damagedJournal, CORE).contains(damaged));
    }

    @Test
    void pendingJournalIsCompletedOnlyWhileTheCommittedDestinationMatches() throws Exception {
        // The journal captured 100 and the fresh guns file holds 100, so recovery only finishes
        // the commit: the journal is emptied and no new import is reported.
        Path world = world("recovery", freshGuns, "[migration]\nlegacyJournal = [\"" + JOURNAL.formatted(100) + "\"]\n");
        String printed = start(world, 0);
        assertTrue(printed.contains("Committed Doomed: Guns legacy migration"));
        assertFalse(printed.contains("Imported legacy"));
        assertTrue(file(world, CORE).contains("legacyJournal = []"));

        // Now the journal captured 80 while the destination still holds 100, so the commit is
        // refused and the journal is kept.
        Files.writeString(world.resolve("serverconfig").resolve(CORE),
                "[migration]\nlegacyJournal = [\"" + JOURNAL.formatted(80) + "\"]\n");
        assertTrue(start(world, 1).contains("destination no longer exactly matches the captured source for "
                + "[traders.ammoLotMin]"));
        assertTrue(file(world, CORE).contains(JOURNAL.formatted(80)));
    }

    @Test
    void missingShippedLootDefaultsWarnOnceUntilTheSchemaIsAcknowledged() throws Exception {
        // Removes two shipped entries from the default loot; with schema version 0, the start
        // warns about both, and count() checks the warning appears once in all output up to stop.
        Path world = world("missing-defaults", freshGuns.replace("\"doomedmatu:rifle 1 1\", ", "")
                .replace("\"doomedmatu:naval_cannon 1 1\", ", ""), null);
        String printed = start(world, 0);
        assertEquals(1, count(printed, "missing shipped locked-crate defaults for schema 2: "
                + "[doomedmatu:rifle 1 1, doomedmatu:naval_cannon 1 1]"), printed);

        // Acknowledging schema 2 silences the warning although the entries are still missing.
        edit(world, GUNS, "shippedDefaultsSchemaVersion = 0", "shippedDefaultsSchemaVersion = 2");
        assertFalse(start(world, 0).contains("missing shipped locked-crate defaults"));
    }

    @Test
    void reloadOfTheGunsConfigPrintsNewAnswersAndLogsEachWarningOnce() throws Exception {
        Path world = world("reload-guns", freshGuns, null);
        // One server stays up across reloads; the files are edited between commands and each
        // reload re-reads them.
        Server server = new Server(world);
        server.next();
        edit(world, GUNS, "ammoLotPrice = 34", "ammoLotPrice = 99");
        // Removing quad_minigun from the loot both warns of a missing shipped default and leaves
        // minigun_drum reachable without its weapon.
        edit(world, GUNS, "\"doomedmatu:quad_minigun 1 1\", ", "");
        String printed = server.command("reload");
        assertTrue(printed.contains("maxCount=150, price=99]]"));
        assertTrue(printed.contains("missing shipped locked-crate defaults for schema 2: [doomedmatu:quad_minigun 1 1]"));
        assertTrue(printed.contains("progression diagnostic for 'doomedguns-server.toml': no direct built-in generated "
                + "crate/trader acquisition route for [quad_minigun] "), printed);
        assertTrue(printed.contains("progression diagnostic for 'doomedguns-server.toml': loading supplies are "
                + "reachable without their compatible weapon: [minigun_drum]"));

        // Only the price changes; the loot still lacks quad_minigun, yet no WARN appears, so
        // warnings already logged are not repeated.
        edit(world, GUNS, "ammoLotPrice = 99", "ammoLotPrice = 98");
        printed = server.command("reload");
        assertTrue(printed.contains("price=98]]"));
        assertFalse(printed.contains("WARN"), printed);
        server.command("stop");
        assertEquals(0, server.exitStatus());
    }

    @Test
    void reloadOfTheCoreConfigDiagnosesBothFilesWhenWorldgenOrDimensionsRuleCratesOut() throws Exception {
        // No core file is given, so the first start writes the default one that the edits below
        // change.
        Path world = world("reload-core", freshGuns, null);
        Server server = new Server(world);
        server.next();
        String noRoute = "progression diagnostic for 'doomedmatu-server.toml + doomedguns-server.toml': no direct "
                + "built-in generated crate/trader acquisition route for [pistol, rifle, shotgun, heavy_revolver, "
                + "naval_cannon, quad_minigun, smallmagazine, riflemagazine, 9mmround, 556round, 12gauge, heavyround, "
                + "shell410, naval_shell, minigun_drum] ";
        // Turning world generation off removes every route to all 15 items; turning it back on
        // clears the warnings.
        edit(world, CORE, "\tenabled = true", "\tenabled = false");
        assertTrue(server.command("reload").contains(noRoute));
        edit(world, CORE, "\tenabled = false", "\tenabled = true");
        assertFalse(server.command("reload").contains("WARN"));
        // ALLOW_LIST with the default empty dimension list allows no dimension, so the routes
        // vanish again and WARN appears exactly once.
        edit(world, CORE, "\"DENY_LIST\"", "\"ALLOW_LIST\"");
        String printed = server.command("reload");
        assertEquals(1, count(printed, "WARN"), printed);
        assertTrue(printed.contains(noRoute));
        server.command("stop");
        assertEquals(0, server.exitStatus());
    }

    @Test
    void ammunitionSoldByTradersNeedsNoCrateRouteUntilTraderLairsAreOff() throws Exception {
        // Drops the 9mmround crate entry and acknowledges schema 2, so the start gives no warning
        // while trader lairs can still supply 9mmround.
        Path world = world("trader-route", freshGuns.replace("\"doomedmatu:9mmround 4 6\", ", "")
                .replace("shippedDefaultsSchemaVersion = 0", "shippedDefaultsSchemaVersion = 2"), null);
        Server server = new Server(world);
        assertFalse(server.next().contains("WARN"));
        // With trader lairs off, 9mmround has no route left and the pistol cannot be loaded.
        edit(world, CORE, "traderLairsEnabled = true", "traderLairsEnabled = false");
        String printed = server.command("reload");
        assertTrue(printed.contains("acquisition route for [9mmround] "), printed);
        assertTrue(printed.contains("pistol is reachable but cannot be survival-loaded; missing [9mmround]"));
        server.command("stop");
        assertEquals(0, server.exitStatus());
    }
}
