/*
 * Runnable that starts the given agent if its started flag is unset and then opens a session with
 * the stored context and force flag.
 */
package com.flurry.android;

import android.content.Context;

final class FlurryAgentTask implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean force;

    FlurryAgentTask(FlurryAgent agent, Context context, boolean force) {
        this.agent = agent;
        this.context = context;
        this.force = force;
    }

    @Override
    public final void run() {
        // The start step is skipped once started is true, but startSession runs either way.
        if (!this.agent.started) {
            FlurryAgent.startAgent(this.agent, this.context);
        }
        FlurryAgent.startSession(this.agent, this.context, this.force);
    }
}
