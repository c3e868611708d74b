/*
 * Receiver for category-tagged messages that BreadCrumber forwards to each registered
 * implementation.
 */
package org.telegram.breadcrumb;

public interface BreadCrumbLogger {
    void log(String category, String msg);
}
