package ol.iyagame.syds.ewan;

import java.security.Permission;

/** Traps System.exit, so that the test JVM lives on after the app ends its process. */
public final class ExitTrap {

    static final class Exited extends Error {
    }

    /** Runs the action and tells whether it called System.exit. */
    public static boolean exits(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited();
            }
        });
        try {
            action.run();
            return false;
        } catch (Throwable e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exited) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
