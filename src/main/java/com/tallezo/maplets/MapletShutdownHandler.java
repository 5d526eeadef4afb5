package com.tallezo.maplets;

/**
 * Lets elements decide whether a shutdown can proceed.
 */
public interface MapletShutdownHandler {
    /**
     *
     * @param clientType the client that requested the shutdown request.
     * @return true if its okay to shutdown.
     */
    boolean shutdownRequest(Clients clientType);


    /**
     * Enum-like set of the clients that can ask for a shutdown.
     */
    public static class Clients {
        /**
         * Each constant's number follows its declaration order, starting at 0.
         */
        private boolean request; //true if its a shutdown request, false if shutdown notice
        private  int clientNum = counter++;
        /**
         * counter is declared after clientNum but initialized before the constants, because static
         * initializers run in textual order. This makes APPLICATION_MANAGER number 0. Moving the
         * constants above counter would reset numbering.
         */
        private static int counter  = 0;

        public static final Clients APPLICATION_MANAGER        = new Clients(false);
        public static final Clients MATH_ENGINE                = new Clients(false); // Math Engine is going away
        public static final Clients ELEMENT_UNRECOVERABLE_ERROR= new Clients(true ); // An element has encountered an unrecoverable error
        public static final Clients USER_EXIT                  = new Clients(true );

        /**
         * Returns true if this suppose to be a request.  If false its suppose to be a notice
         * @return see above
         */
        public boolean isRequest() { return request;}

        /**
         *
         * @return identifier number for a particular Client
         */
        public int getClientNumber() { return clientNum;}

        private Clients(boolean isRequest) {
            this.request = isRequest;
        }
    }
}
