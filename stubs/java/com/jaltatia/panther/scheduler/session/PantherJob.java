package com.jaltatia.panther.scheduler.session;

/**
 * Stand-in for the platform scheduler's job contract, which the code only names.
 */
public interface PantherJob
{
}
