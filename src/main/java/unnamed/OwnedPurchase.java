/*
 * Holds one owned purchase: the raw purchase JSON is parsed into InAppPurchaseData at construction
 * and also kept unchanged, beside its signature and signature algorithm.
 */
package unnamed;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

public class OwnedPurchase {
    private final InAppPurchaseData purchaseData;
    private final String originalData;
    private final String signature;
    private final String signatureAlgorithm;

    /**
     * Throws JSONException when originalData is not valid purchase JSON, so no instance is created
     * for it.
     */
    public OwnedPurchase(String originalData, String signature, String signatureAlgorithm) throws JSONException {
        this.purchaseData = new InAppPurchaseData(originalData);
        this.originalData = originalData;
        this.signature = signature;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public InAppPurchaseData getPurchaseData() {
        return purchaseData;
    }

    public String getOriginalData() {
        return originalData;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
