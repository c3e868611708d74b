/*
 * Process-wide singleton that fans each breadcrumb out to every registered BreadCrumbLogger in
 * registration order.
 */
package org.telegram.breadcrumb;

import java.util.ArrayList;

public class BreadCrumber {
    private static volatile BreadCrumber instance = null;

    private ArrayList<BreadCrumbLogger> loggers = new ArrayList<>();

    private BreadCrumber() {}

    /**
     * Double-checked locking on the volatile field creates a single instance even when it is first
     * requested from several threads.
     */
    public static BreadCrumber getInstance() {
        if(instance == null) {
            synchronized (BreadCrumber.class) {
                if(instance == null) {
                    instance = new BreadCrumber();
                }
            }
        }
        return instance;
    }

    public void addLogger(BreadCrumbLogger logger) {
        this.loggers.add(logger);
    }

    public void log(String category, String msg) {
        // With no loggers added, log does nothing.
        for(BreadCrumbLogger logger : loggers) {
            logger.log(category, msg);
        }
    }
}
