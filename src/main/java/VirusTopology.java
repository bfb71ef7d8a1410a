/*
 * Holds the population of VirusNode objects, places and seeds them before the run, and on each
 * clock tick decides whether to stop the process and whether to print a snapshot of the epidemic.
 * A snapshot is either the per-status counts or one status digit per node, as chosen by printout.
 */
import io.jbotsim.core.Node;
import io.jbotsim.core.Topology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class VirusTopology extends Topology {

    /**
     * Values for printout; any value other than CATEGORIES or NODES prints nothing, like NOTHING.
     */
    public static final int   NOTHING    = 0;
    public static final int   CATEGORIES = 1;
    public static final int   NODES      = 2;

    int snapshot_period = 10;
    int nb_snapshots = -1;
    int remaining_clock = 0;
    int printout = CATEGORIES;
    int stop_all_sane = 0;

    VirusTopology(int snapshot, int nb_max_snapshots, int print, int stop) {
        snapshot_period = snapshot;
        nb_snapshots    = nb_max_snapshots;
        printout        = print;
        stop_all_sane   = stop;
    }

    public void generateNodes(int nb, int distance) {
        for (int i=0; i<nb; i++) {
            int x = ThreadLocalRandom.current().nextInt(distance/2, getWidth() - distance/2);
            int y = ThreadLocalRandom.current().nextInt(distance/2, getHeight() - distance/2);
            addNode(x, y);
        }
    }

    public void infectNodes(int nb) {
        // Shuffling a copy picks distinct random nodes without reordering the topology's own list.
        List<Node> nodes = new ArrayList<>(getNodes());
        Collections.shuffle(nodes, ThreadLocalRandom.current());
        for (int i = 0; i<nb && i<nodes.size(); i++) {
            ((VirusNode)nodes.get(i)).setStatus(VirusNode.INFECTED);
        }
    }

    public boolean isAllSane() {
        for (Node n : getNodes()) {
            if (!((VirusNode) n).isSane())
                return false;
        }
        return true;
    }

    public void printCategories() {
        int nb_sane = 0;
        int nb_infected = 0;
        int nb_immune = 0;
        for (Node n : getNodes()) {
            VirusNode vn = (VirusNode) n;
            if (vn.isSane())
                nb_sane++;
            else if (vn.isInfected())
                nb_infected++;
            else if (vn.isImmune())
                nb_immune++;
        }
        // Prints three space-separated counts in the order sane, infected, immune, such as "90 8
        // 2".
        System.out.println(""+nb_sane+" "+nb_infected+" "+nb_immune);
    }

    public void printNodes() {
        for (Node n : getNodes()) {
            VirusNode vn = (VirusNode) n;
            if (vn.isSane())
                System.out.print("0 ");
            else if (vn.isInfected())
                System.out.print("1 ");
            else if (vn.isImmune())
                System.out.print("2 ");
        }
        System.out.println();
    }

    @Override
    public void onClock() {
        // Checked on the tick after the last snapshot: with nb_snapshots 3 and period 10,
        // snapshots print at ticks 0, 10 and 20, and the process exits on tick 21.
        if (nb_snapshots==0) {
            System.exit(0);
        }

        // Checked before printing, so the tick on which every node is sane produces no final
        // snapshot.
        if (stop_all_sane!=0 && isAllSane()) {
            System.exit(0);
        }

        // A snapshot is taken on the very first tick, then every snapshot_period ticks.
        if (remaining_clock <= 0) {
            pause();
            if (printout == CATEGORIES) {
                printCategories();
            } else if (printout == NODES) {
                printNodes();
            }
            // Setting period - 1 here and counting down on the other ticks spaces snapshots
            // exactly snapshot_period ticks apart.
            remaining_clock = snapshot_period - 1;
            if (nb_snapshots != -1)
                nb_snapshots--;
            resume();
        } else
            remaining_clock--;
    }
}
