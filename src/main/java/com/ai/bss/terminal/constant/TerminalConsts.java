/*
 * Holds the resource state codes that the tests compare against Terminal.getResourceState.
 */
package com.ai.bss.terminal.constant;

public class TerminalConsts {

    public static final String RESOURCE_STATUS_REGISTERED = "REGISTERED";

    public static final String RESOURCE_STATUS_ACTIVATION = "ACTIVATION";

    public static final String RESOURCE_STATUS_DISABLE = "DISABLE";
}
