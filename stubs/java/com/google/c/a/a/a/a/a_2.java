/*
 * Stand-in for the exception-printing helper that the web screen calls: prints the stack trace.
 */
package com.google.c.a.a.a.a;

public final class a_2 {

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
