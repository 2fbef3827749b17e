package com.flurry.android;

import android.content.Context;

/**
 * Runnable that runs one agent step for a given context and force flag; the agent and context are
 * held until run.
 */
final class FlurryAgentTask implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean force;

    FlurryAgentTask(FlurryAgent agent2, Context context2, boolean force2) {
        this.agent = agent2;
        this.context = context2;
        this.force = force2;
    }

    @Override
    public final void run() {
        // The first call runs only while the agent's w flag is false; the second call always runs,
        // and always after it.
        if (!this.agent.w) {
            FlurryAgent.access$2900(this.agent, this.context);
        }
        FlurryAgent.access$3000(this.agent, this.context, this.force);
    }
}
