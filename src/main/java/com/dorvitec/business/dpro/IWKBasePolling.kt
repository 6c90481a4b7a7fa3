package com.dorvitec.business.dpro

/**
 * The host's work that the polling service runs: every round, and once a day.
 */
interface IWKBasePolling {
    fun pollingAction()

    /**
     * @param strict true once 24 hours have passed since the last call, false once a new calendar day has begun
     */
    fun pollingActionByDay(strict: Boolean)
}
