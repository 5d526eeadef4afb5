package com.tallezo.maplets;

/**
 * Defines an interface that all engines which have a socket connection
 * to the local machine should implement in order to allow the
 * application manager to take charge of the processes.
 */
public interface CommandDictator {

    /**
     * Only two shared instances exist, since the constructor is private.
     */
    public class RestartCondition {
        /**
         * Whether or not to also interrupt the current Maple
         * calculation when restarting.
         */
        protected boolean interrupt;

        public final static RestartCondition RESTART_INTERRUPT = new RestartCondition(true);
        public final static RestartCondition RESTART_NO_INTERRUPT = new RestartCondition(false);

        private RestartCondition(boolean interrupt)
        {
            this.interrupt = interrupt;
        }
    }

    /**
     * Attempt to shutdown the connection, without simply terminating
     * the process
     */
    public void shutdownMapleConnection();

    /**
     * Attempt to interrupt the current calculation.
     */
    public void interrupt();

	/**
	 * Restart the maple connection in a known good state.
	 */
	public void restart(RestartCondition options);
}
