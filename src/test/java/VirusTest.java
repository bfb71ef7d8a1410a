/*
 * Tests a virus-spread simulation in two ways. End to end, it launches the Virus main class in a
 * child JVM with command-line options and checks the lines it prints. In process, it builds a
 * VirusTopology whose default node model is VirusNode and drives onStart and onClock by hand. The
 * run helper writes the child's merged output to a temporary file and asserts that the child ended
 * within a minute with exit code 0. VirusNode.setParameters is static, so tests that depend on
 * particular periods call it before creating nodes.
 */
import io.jbotsim.core.Node;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class VirusTest {

    /** Runs the program headless in its own JVM, so that System.exit ends it; returns its lines. */
    static List<String> run(String... options) throws Exception {
        // The child uses the same Java installation and class path as the test, so it loads the
        // classes under test.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "Virus", "-gui=0"));
        command.addAll(Arrays.asList(options));
        File out = File.createTempFile("virus", ".txt");
        out.deleteOnExit();
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // Kills a child that is still running after the timeout, so none is left behind. The
        // assertion on ended runs before exitValue, which throws if the process has not exited.
        p.destroyForcibly();
        List<String> lines = Files.readAllLines(out.toPath());
        assertTrue(ended, "the run did not end by itself: " + lines);
        assertEquals(0, p.exitValue(), lines.toString());
        return lines;
    }

    static VirusTopology topology(int snapshot, int printout) {
        // The first argument sets the snapshot period, as the snapshot test shows: with 10 it sees
        // output at ticks 0, 10 and 20.
        VirusTopology tp = new VirusTopology(snapshot, -1, printout, 0);
        tp.setDefaultNodeModel(VirusNode.class);
        return tp;
    }

    static VirusNode node(VirusTopology tp, int x, int y) {
        tp.addNode(x, y);
        // addNode appends, so the last node is the new one. The topology is never started here, so
        // onStart is called by hand.
        VirusNode n = (VirusNode) tp.getNodes().get(tp.getNodes().size() - 1);
        n.onStart();
        return n;
    }

    @Test
    void helpPrintsTheParameterList() throws Exception {
        List<String> lines = run("-help", "-nb_snapshots=0");
        assertTrue(lines.contains("Parameters:"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith(" -travel_distance:")));
    }

    @Test
    void parametersAreShownUnlessHidden() throws Exception {
        List<String> lines = run("-nb_nodes=7", "-nb_snapshots=0");
        assertTrue(lines.contains("Using 7 nodes."));
        assertTrue(lines.contains("Using 0 as GUI option."));
        assertEquals(List.of(), run("-show_parameters=0", "-nb_snapshots=0"));
    }

    @Test
    void printsNbSnapshotsCountLinesThenEnds() throws Exception {
        List<String> lines = run("-show_parameters=0", "-nb_nodes=20", "-nb_snapshots=3", "-snapshot_period=2");
        assertEquals(3, lines.size());
        for (String line : lines) {
            // Each line holds per-status counts, which must add up to the 20 nodes.
            int sum = Arrays.stream(line.split(" ")).mapToInt(Integer::parseInt).sum();
            assertEquals(20, sum, line);
        }
    }

    @Test
    void printoutTwoPrintsEveryStatusAndZeroPrintsNothing() throws Exception {
        List<String> lines = run("-show_parameters=0", "-nb_nodes=5", "-nb_infected=1", "-nb_snapshots=2", "-printout=2");
        assertEquals(2, lines.size());
        // With printout=2, each line holds one status digit per node, each followed by a space.
        assertTrue(lines.get(0).matches("([012] ){5}"), lines.get(0));
        assertEquals(List.of(), run("-show_parameters=0", "-nb_snapshots=2", "-printout=0"));
    }

    @Test
    void stopAllSaneEndsTheRunOnceEveryNodeIsSane() throws Exception {
        List<String> lines = run("-show_parameters=0", "-nb_nodes=1", "-nb_infected=1", "-stop_all_sane=1",
                "-snapshot_period=1", "-contagion_period=5", "-immune_period=5");
        // The single node starts infected, and the first and last lines printed are compared with
        // fixed count triples.
        assertEquals("0 1 0", lines.get(0));
        assertEquals("0 0 1", lines.get(lines.size() - 1));
    }

    @Test
    void infectionContagionAndImmunityFollowTheDrawnPeriods() {
        VirusNode.setParameters(30, 30, 30, 2);
        VirusTopology tp = topology(10, 0);
        VirusNode a = node(tp, 100, 100);
        // Both nodes share one position, so they stay in contact.
        VirusNode b = node(tp, 100, 100);
        b.setStatus(VirusNode.INFECTED);
        for (int i = 0; i < a.infection_period_random; i++)
            a.onClock();
        // One tick with b sane breaks the contact before a is infected.
        b.setStatus(VirusNode.SANE);
        a.onClock();
        b.setStatus(VirusNode.INFECTED);
        for (int i = 0; i < a.infection_period_random; i++)
            a.onClock();
        // Contact lasting exactly infection_period_random ticks is not enough. With a period of 5,
        // the sixth tick of unbroken contact infects.
        assertTrue(a.isSane(), "a break in contact restarts the count");
        a.onClock();
        assertTrue(a.isInfected());
        for (int i = 0; i < a.contagion_period_random; i++)
            a.onClock();
        // a stays infected for contagion_period_random ticks, and the next tick makes it immune.
        // The immune phase then ends the same way and a becomes sane.
        assertTrue(a.isInfected());
        a.onClock();
        assertTrue(a.isImmune());
        for (int i = 0; i < a.immune_period_random; i++)
            a.onClock();
        assertTrue(a.isImmune());
        a.onClock();
        assertTrue(a.isSane());
    }

    @Test
    void nodesArePlacedAndRoamInsideTheirSquare() {
        VirusNode.setParameters(30, 30, 30, 40);
        VirusTopology tp = topology(10, 0);
        tp.setDimensions(100, 100);
        tp.generateNodes(50, 40);
        for (Node n : tp.getNodes())
            assertTrue(n.getX() >= 20 && n.getX() < 80 && n.getY() >= 20 && n.getY() < 80, n.getLocation().toString());
        VirusNode n = (VirusNode) tp.getNodes().get(0);
        n.onStart();
        for (int i = 0; i < 2000; i++) {
            n.onClock();
            // Over 2000 moves, each coordinate stays within 21 of the position recorded at
            // onStart.
            assertEquals(n.initial_coord.x, n.getX(), 21);
            assertEquals(n.initial_coord.y, n.getY(), 21);
        }
    }

    @Test
    void selectingANodeInfectsItUnlessImmune() {
        VirusTopology tp = topology(10, 0);
        VirusNode sane = node(tp, 10, 10);
        VirusNode immune = node(tp, 20, 20);
        immune.setStatus(VirusNode.IMMUNE);
        tp.selectNode(sane);
        // Selecting a sane node infects it, while an immune node stays immune.
        tp.selectNode(immune);
        assertTrue(sane.isInfected());
        assertTrue(immune.isImmune());
    }

    @Test
    void snapshotsComeEverySnapshotPeriodTicks() {
        VirusTopology tp = topology(10, 1);
        node(tp, 10, 10);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        List<Integer> ticks = new ArrayList<>();
        try {
            // Output is captured in an autoflushing buffer, so a tick counts when the buffer
            // grows. The finally block restores the real System.out for other tests.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            for (int tick = 0; tick <= 20; tick++) {
                int before = printed.size();
                tp.onClock();
                if (printed.size() > before)
                    ticks.add(tick);
            }
        } finally {
            System.setOut(stdout);
        }
        assertEquals(List.of(0, 10, 20), ticks);
    }

    @Test
    void asManyInfectedAsNodesInfectsEveryNode() {
        VirusTopology tp = topology(10, 0);
        tp.generateNodes(6, 10);
        // Asking for as many infected nodes as exist leaves none sane.
        tp.infectNodes(6);
        for (Node n : tp.getNodes())
            assertTrue(((VirusNode) n).isInfected());
    }
}
