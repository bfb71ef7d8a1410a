/*
 * Reads simulation settings from name=value command-line arguments, echoes them, then builds a
 * VirusTopology of randomly placed VirusNode objects, infects some of them and starts the clock,
 * with an optional JViewer window. Settings reach the topology through its constructor and reach
 * the nodes through the static VirusNode.setParameters, so main is where both sides are tied
 * together. Each argument is split on "=" and compared against every option name; unknown names
 * are ignored, and a repeated option overwrites the earlier value.
 */
import io.jbotsim.ui.JViewer;

public class Virus {
    public static void main(String[] args) {

        // Defaults used when an option is absent; travel_distance here replaces VirusNode's own
        // default of 100, because setParameters is always called below.
        int nb_nodes = 100;
        int snapshot_period = 10;
        int nb_snapshots = -1;
        int width = 1000;
        int height = 1000;
        int gui = 1;
        int nb_infected = 2;
        int printout = 1;
        int show_parameters = 1;
        int stop_all_sane = 0;
        int infection_period = 100;
        int contagion_period = 200;
        int immune_period = 300;
        int travel_distance = 200;
        if (args.length>0) {
            for (String s : args) {
                // With "-width=800", option[0] is "-width" and option[1] is "800"; the help flag
                // needs no value because only option[0] is read for it.
                String[] option = s.split("=");
                if (option[0].equals("-nb_nodes"))
                    nb_nodes = Integer.parseInt(option[1]);
                if (option[0].equals("-snapshot_period"))
                    snapshot_period = Integer.parseInt(option[1]);
                if (option[0].equals("-nb_snapshots"))
                    nb_snapshots = Integer.parseInt(option[1]);
                if (option[0].equals("-width"))
                    width = Integer.parseInt(option[1]);
                if (option[0].equals("-height"))
                    height = Integer.parseInt(option[1]);
                if (option[0].equals("-gui"))
                    gui = Integer.parseInt(option[1]);
                if (option[0].equals("-nb_infected"))
                    nb_infected = Integer.parseInt(option[1]);
                if (option[0].equals("-infection_period"))
                    infection_period = Integer.parseInt(option[1]);
                if (option[0].equals("-contagion_period"))
                    contagion_period = Integer.parseInt(option[1]);
                if (option[0].equals("-immune_period"))
                    immune_period = Integer.parseInt(option[1]);
                if (option[0].equals("-travel_distance"))
                    travel_distance = Integer.parseInt(option[1]);
                if (option[0].equals("-printout"))
                    printout = Integer.parseInt(option[1]);
                if (option[0].equals("-stop_all_sane"))
                    stop_all_sane =  Integer.parseInt(option[1]);
                if (option[0].equals("-show_parameters"))
                    show_parameters =  Integer.parseInt(option[1]);

                // Printing the help text does not end the program: the remaining arguments are
                // still read and the simulation still starts with whatever values were set.
                if (option[0].equals("-help")) {
                    System.out.println("Parameters:");
                    System.out.println(" -contagion_period: [=X] nodes contaminate others for X time units on average (default 200)");
                    System.out.println(" -gui:              [=0] do not show GUI");
                    System.out.println("                    [=1]* show GUI (default)");
                    System.out.println(" -height:           [=X] area is X units tall (default 1000)");
                    System.out.println(" -help:             show this message");
                    System.out.println(" -immune_period:    [=X] nodes remain immune for X time units on average (default 300)");
                    System.out.println(" -infection_period: [=X] nodes get infected if they remain close to an infected node for X time units on average (default 100)");
                    System.out.println(" -nb_infected:      [=X] initial number of infected nodes (default 2)");
                    System.out.println(" -nb_nodes:         [=X] initial number of total nodes (default 100)");
                    System.out.println(" -nb_snapshots:     [=X] total number of snapshots before simulation stops (default -1: infinite)");
                    System.out.println(" -printout:         [=0] do not print anything");
                    System.out.println("                    [=1]* print #sane, #infected, #immune (default)");
                    System.out.println("                    [=2] print the status of every node");
                    System.out.println(" -show_parameters:  [=0] do not show parameters");
                    System.out.println("                    [=1]* show parameters (default)");
                    System.out.println(" -snapshot_period:  [=X] make a snapshot every X time units (default 10)");
                    System.out.println(" -stop_all_sane:    [=0]* do not stop the simulation when all nodes are sane (default)");
                    System.out.println("                    [=1] stop the simulation when all nodes are sane");
                    System.out.println(" -travel_distance:  [=X] nodes can move within a X*X square (default 200)");
                    System.out.println(" -width:            [=X] area is X units wide (default 1000)");
                }
            }
        }
        // Any nonzero value prints the settings, and the echo shows the final values after every
        // argument has been applied.
        if (show_parameters!=0) {
            System.out.println("-----");
            System.out.println("Simulation parameters:");
            System.out.println("Using "+nb_nodes+" nodes.");
            System.out.println("Using "+snapshot_period+" snapshot period.");
            System.out.println("Using "+nb_snapshots+" as maximum number of snapshots.");
            System.out.println("Using "+width+" as width.");
            System.out.println("Using "+height+" as height.");
            System.out.println("Using "+gui+" as GUI option.");
            System.out.println("Using "+nb_infected+" infected nodes initially.");
            System.out.println("Using "+infection_period+" as infection period.");
            System.out.println("Using "+contagion_period+" as contagion period.");
            System.out.println("Using "+immune_period+" as immune period.");
            System.out.println("Using "+travel_distance+" as travel distance.");
            System.out.println("Using "+printout+" as printout option.");
            System.out.println("Using "+stop_all_sane+" as stop_all_sane condition.");
            System.out.println("-----");
        }
        // A snapshot_period of 10 prints at clock ticks 0, 10, 20, …, and an nb_snapshots of -1
        // never stops.
        VirusTopology tp = new VirusTopology(snapshot_period, nb_snapshots, printout, stop_all_sane);
        // Must come before generateNodes so that addNode creates VirusNode objects; the casts to
        // VirusNode in both VirusTopology and VirusNode depend on every node being of that class.
        tp.setDefaultNodeModel(VirusNode.class);
        tp.setDimensions(width, height);
        // With width 1000 and travel_distance 200, every node gets x in [100, 900); width and
        // height must exceed travel_distance, or the random range is empty and nextInt throws.
        tp.generateNodes(nb_nodes, travel_distance);
        // nb_infected distinct nodes start infected, or all of them if there are fewer.
        tp.infectNodes(nb_infected);
        // Has to run before tp.start(), since each node's onStart reads travel_distance and the
        // three periods to pick its first target and its randomized durations.
        VirusNode.setParameters(infection_period, contagion_period, immune_period, travel_distance);
        // Only the value 1 opens the viewer; any other number runs without it.
        if (gui==1) {
            new JViewer(tp);
        }
        // From here the clock drives VirusNode.onClock and VirusTopology.onClock each tick, and
        // the latter calls System.exit when its stop conditions are met.
        tp.start();
    }
}
