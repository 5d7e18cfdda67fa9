package kd.ebg.note.banks.spdb.dc;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;

import standin.bank.BankServer;

/** Starts one bank stand-in on a free port of this machine and points the context at it. */
final class TestBank {

    private static BankServer server;

    static synchronized void start() throws Exception {
        if (server == null) {
            server = new BankServer("localhost", 0);
            Map<String, String> parameters = EBContext.getContext().getBankParameters();
            parameters.put("bankHost", "localhost");
            parameters.put("signHost", "localhost");
            parameters.put("bankPort", server.getPort() + "");
            parameters.put("signPort", server.getPort() + "");
        }
    }
}
