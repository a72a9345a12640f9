/*
 * Mutable holder of the chosen payment method. The type is fixed at construction, while the id and
 * the security code are filled in later through the setters and stay null until then. Nothing in
 * the class ties the security code to the CARD type.
 */
package com.evdaro.zone.lib.core.data;

/**
 * The payment method chosen from the account's cards and bank accounts: its type, its id and,
 * for a card, the security code entered for it.
 */
public class SelectedPayment
{
    /**
     * CARD is one of the account's cards, and ACCOUNT one of its bank accounts.
     */
    public enum PaymentType
    {
        CARD, ACCOUNT
    }

    private PaymentType mPaymentType;
    private String mPaymentId;
    private String mSecurityCode;

    public SelectedPayment(PaymentType paymentType)
    {
        mPaymentType = paymentType;
    }

    public PaymentType getPaymentType()
    {
        return mPaymentType;
    }

    public String getPaymentId()
    {
        return mPaymentId;
    }

    public void setPaymentId(String paymentId)
    {
        mPaymentId = paymentId;
    }

    public String getSecurityCode()
    {
        return mSecurityCode;
    }

    public void setSecurityCode(String securityCode)
    {
        mSecurityCode = securityCode;
    }
}
