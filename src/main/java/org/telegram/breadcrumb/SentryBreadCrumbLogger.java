/*
 * Adapts breadcrumb calls to Sentry: each message becomes a Breadcrumb tagged with its category
 * and is added through the static Sentry API.
 */
package org.telegram.breadcrumb;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;

public class SentryBreadCrumbLogger implements BreadCrumbLogger {
    @Override
    public void log(String category, String msg) {
        Breadcrumb breadcrumb = new Breadcrumb(msg);
        breadcrumb.setCategory(category);
        Sentry.addBreadcrumb(breadcrumb);
    }
}
