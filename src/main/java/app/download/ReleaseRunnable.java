/*
 * When run, sets the shared SimulatorState.triggered flag; the owner passed to the constructor is
 * only stored.
 */
package app.download;

import app.simulator.SimulatorState;

public final class ReleaseRunnable implements Runnable{
    public final ScanSimulator owner;
    public ReleaseRunnable(ScanSimulator owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        SimulatorState.triggered = true;
    }

}
