/* Stand-in for CDT's org.eclipse.cdt.dsf.service.DsfServiceEventHandler (CDT is not served by any registry): marks the methods a session calls with its events. */
package org.eclipse.cdt.dsf.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method with one parameter as a handler of the session events that parameter
 * type accepts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DsfServiceEventHandler {
}
