// Stand-in for the IAP SDK's answer to a consume request.
package com.huawei.hms.iap.entity;

/**
 * Empty, unlike the SDK class, which returns the consumed purchase data.
 */
public class ConsumeOwnedPurchaseResult {
}
