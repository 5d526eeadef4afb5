package com.tallezo.maplets;

/**
 * Lets callers control the state of the Maple connection.
 */
public interface CommandDictator {

    /** Shuts down the Maple connection **/
    public void shutdownMapleConnection();

    /** Interrupts the current operation **/
    public void interrupt();

    /** Restarts the connection to Maple, and indicates whether to interrupt the current operation **/
    public void restart(RestartCondition condition);

    /** A class for creating immutable RestartConditions **/
    public static class RestartCondition{
        /**
         * Read by implementations of restart. There is no setter, so it is fixed at construction.
         */
        private boolean interrupt;
        private RestartCondition(boolean interruptCurrent){
            interrupt=interruptCurrent;
        }
        /**
         * The private constructor makes these two constants the only instances, so they can be
         * compared by identity.
         */
        public static final RestartCondition RESTART_INTERRUPT = new RestartCondition(true);
        public static final RestartCondition RESTART_NO_INTERRUPT = new RestartCondition(false);
    }

}
