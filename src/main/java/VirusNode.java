/*
 * Models one moving individual that cycles SANE, INFECTED, IMMUNE and back to SANE, with a color
 * per state. Static settings from setParameters give the average durations and the travel range
 * shared by all nodes. onStart fixes the home point and draws per-node durations, then each
 * onClock tick advances the state counters and moves the node one unit toward a random target near
 * home.
 */
import io.jbotsim.core.Color;
import io.jbotsim.core.Node;
import io.jbotsim.core.Point;

import java.util.concurrent.ThreadLocalRandom;

public class VirusNode extends Node {
    /**
     * The status values double as indexes into all_colors: sane green, infected red, immune blue.
     */
    static final int  SANE     = 0;
    static final int  INFECTED = 1;
    static final int  IMMUNE   = 2;
    static final Color[] all_colors = {Color.green, Color.red, Color.blue};

    static int infection_period = 100;
    static int contagion_period = 200;
    static int immune_period = 300;
    static int travel_distance = 100;

    static void setParameters(int infection, int contagion, int immune, int distance) {
        infection_period = infection;
        contagion_period = contagion;
        immune_period    = immune;
        travel_distance  = distance;
    }

    int status = SANE;
    int contact_since = 0;
    int infected_since = 0;
    int immune_since = 0;
    int distance = 0;
    Point initial_coord = null;
    int infection_period_random  = 0;
    int contagion_period_random  = 0;
    int immune_period_random     = 0;

    void setStatus(int s) {
        status = s;
        setColor(all_colors[status]);
    }

    boolean isSane() {
        return status == SANE;
    }
    boolean isInfected() {
        return status == INFECTED;
    }
    boolean isImmune() {
        return status == IMMUNE;
    }

    /**
     * Picks a target in the half-open square [x - d/2, x + d/2) around home, e.g. home (500, 500)
     * and d 100 give x in [450, 550), and stores the rounded distance as the ticks left to reach
     * it.
     */
    public void randomizeDestination() {
        int next_x =  ThreadLocalRandom.current().nextInt((int)initial_coord.x - travel_distance/2, (int)initial_coord.x + travel_distance/2);
        int next_y =  ThreadLocalRandom.current().nextInt((int)initial_coord.y - travel_distance/2, (int)initial_coord.y + travel_distance/2);
        setDirection(new Point(next_x, next_y));
        distance = (int)Math.round(distance(next_x, next_y));
    }
    /**
     * Each duration is drawn within a third of its average, so 100 gives [67, 133); a period under
     * 3 leaves an empty range and nextInt throws.
     */
    public void randomizePeriods() {
        infection_period_random  = ThreadLocalRandom.current().nextInt(infection_period  - infection_period / 3,  infection_period + infection_period / 3);
        contagion_period_random  = ThreadLocalRandom.current().nextInt(contagion_period  - contagion_period / 3,  contagion_period + contagion_period / 3);
        immune_period_random     = ThreadLocalRandom.current().nextInt(immune_period     - immune_period / 3,     immune_period + immune_period / 3);
    }

    @Override
    public void onStart() {
        initial_coord = getLocation();
        randomizeDestination();
        randomizePeriods();
    }

    @Override
    public void onSelection() {
        if (isSane())
            setStatus(INFECTED);
    }

    boolean canBeInfected() {
        for (Node node : getNeighbors()) {
            if (((VirusNode)node).isInfected())
                return true;
        }
        return false;
    }

    @Override
    public void onClock() {

        // Update infection status
        if (isSane()) {
            if (canBeInfected()) {
                contact_since++;
                // Contact must last on consecutive ticks: with a drawn period of 80, infection
                // comes on the 81st tick in a row, and a tick without an infected neighbor resets
                // the count.
                if (contact_since > infection_period_random) {
                    contact_since = 0;
                    setStatus(INFECTED);
                }
            } else {
                contact_since = 0;
            }
        } else if (isInfected()) {
            infected_since++;
            if (infected_since > contagion_period_random) {
                infected_since = 0;
                setStatus(IMMUNE);
            }
        } else if (isImmune()) {
            immune_since++;
            if (immune_since > immune_period_random) {
                immune_since = 0;
                setStatus(SANE);
                // Fresh durations are drawn only here, so a node keeps the same durations through
                // one whole cycle.
                randomizePeriods();
            }
        }
        setStatus(status);

        // Move
        move(1.0);
        // move(1.0) advances one unit per tick, so the countdown hits zero about when the target
        // is reached and a new target is chosen.
        distance--;
        if (distance <= 0)
            randomizeDestination();
    }
}
