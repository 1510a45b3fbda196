// Stand-in for the IAP SDK's owned-purchases query.
package com.huawei.hms.iap.entity;

/**
 * Empty, unlike the SDK class, which takes a price type.
 */
public class OwnedPurchasesReq {
}
