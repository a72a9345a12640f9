/*
 * Holds one account snapshot (profile, bill amounts, usage, saved bank accounts and cards, payment
 * history) parsed from a login-data JSON object, and keeps a single shared copy for the whole app.
 * Callers read the shared copy through instance, which can start a background LoginDataUpdateTask
 * when it is missing or expired. That task loads JSON through Prefs and, on success, hands it to
 * setInstance, which builds a new LoginData, clears the pending-update flags and tells every
 * registered Listener. On failure the task calls updateFailed on listeners and clears the same
 * flags. The static update flags and listener set are shared by all of these paths.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.os.AsyncTask;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.util.Messaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each object is one parsed snapshot. The static members hold the current snapshot, the update
 * task and the listeners that react to it.
 */
public class LoginData
{

    /**
     * Shared by the nested task and the static notify methods as well as by instances.
     */
    private static Logger log = Logger.getLogger(LoginData.class);

    /**
     * Three accepted values of mUserProfileRole; setUserProfileRole maps anything else to the
     * unknown one, compared without regard to case.
     */
    public static final String USER_PROFILE_ROLE_AUTHORIZED = "authorized";
    public static final String USER_PROFILE_ROLE_UNAUTHORIZED = "unauthorized";
    public static final String USER_PROFILE_ROLE_UNKNOWN = "unknown";

    /**
     * Null until setCreditCardAsSelectedPayment or setBankAccountAsSelectedPayment finds a
     * matching refId; removeSelectedPayment sets it back to null.
     */
    private SelectedPayment selectedPayment;

    /**
     * Nothing in this class sets this to true, so isLoggedIn returns false unless something else
     * sets it.
     */
    private boolean mLoginSuccess = false;
    private String mCustomerAccountNickname = "";
    private String mCustomerAccount = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mEmailAddress = "";
    private String mZipCode = "";
    private String mAccountMdn = "";
    private String mAccountType = "";
    private String mAccountSubType = "";
    private boolean mBillingProfileExist = false;
    private boolean mProfile = false;
    private int mRoleId = 0;

    // Bill
    private long mDueDate = 0;
    private double mDueAmount = 0.0d;
    private double mPastDueAmount = 0.0d;
    /**
     * Fallback for mMinDueAmount when the JSON has no minDueAmount key; the field's own initial
     * value is replaced in the constructor either way.
     */
    public static final double DEFAULT_MIN_DUE_AMOUNT = 1.0d;
    private double mMinDueAmount = 0.0d;
    private double mPayAmount = 0.0d;

    // Usage
    private int mMinutesUsed = 0;
    private int mMinutesAvailable = 0;
    private int mMessagesUsed = 0;
    private int mMessagesAvailable = 0;
    /**
     * Data amounts are kept as the strings the JSON gives, with units included, such as "0GB", not
     * as numbers.
     */
    private String mDataUsed = "0GB";
    private String mDataAvailable = "0GB";

    private String mUserProfileRole = USER_PROFILE_ROLE_UNKNOWN;

    private ArrayList<BankAccountData> mBankAccounts = new ArrayList<BankAccountData>();
    private ArrayList<CreditCardData> mCreditCards = new ArrayList<CreditCardData>();

    private ArrayList<SubscriberUsageData> mSubscriberUsage = new ArrayList<SubscriberUsageData>();
    private ArrayList<PaymentHistoryData> mPaymentHistory = new ArrayList<PaymentHistoryData>();

    /**
     * Tri-state: null when the JSON says "unknown" in any case, otherwise the parsed boolean;
     * isAccountHolder treats null as false.
     */
    private Boolean mAccountHolder = null;
    private boolean returnToBillOverview = false;

    /**
     * Static, so every constructor call overwrites it; setInstance() with no arguments rebuilds
     * from whatever was stored here last.
     */
    private static Context mContext;
    /**
     * Static like mContext: holds the JSON of the most recently built LoginData or the one passed
     * to setJsonData.
     */
    private static JSONObject mJson;

    /**
     * Server time of the snapshot in epoch milliseconds; isExpired measures the refresh interval
     * from here.
     */
    private Date mTimestamp;
    private static LoginData sInstance = null;
    /**
     * True from the moment update starts a task until setInstance or clearUpdateTask runs;
     * instance(Context, boolean) checks it so it does not start a second task while one is
     * pending.
     */
    private static boolean sUpdateRequested = false;
    private static Object sSync = new Object();
    /**
     * Non-null while a task is running; update starts a new one only when this is null or override
     * is true.
     */
    private static LoginDataUpdateTask sUpdateTask = null;
    /**
     * Guarded by synchronizing on the set itself; notify methods copy it before calling out.
     */
    private static HashSet<Listener> sListeners = new HashSet<Listener>();

    /**
     * Each notification calls exactly one of the two methods. Both may be called on the thread
     * that calls instance(Context, boolean) or setInstance, not only when a fetch ends.
     */
    public static interface Listener
    {
        public void loginDataUpdated(LoginData loginData);

        public void updateFailed();
    }

    /**
     * Parses every field from json using opt* reads with defaults, so missing scalar keys leave
     * defaults rather than throwing. Each list is parsed in its own try block that swallows any
     * Throwable. A bad entry stops the rest of that one array but keeps the entries already added,
     * and the other arrays are still parsed. The object also replaces the static mJson and
     * mContext.
     */
    public LoginData(Context context, JSONObject json)
    {
        log.debug("Loginconstructor - at start");
        mJson = json;
        mContext = context;
        // A missing timestamp gives 0, the epoch, so isExpired reports the snapshot as expired at
        // once.
        long timestamp = json.optLong("timestamp", 0);

        mTimestamp = new Date(timestamp);

        // Customer
        mCustomerAccountNickname = json.optString("accountNickname");
        mCustomerAccount = json.optString("accountNumber");

        /* customer info */
        mFirstName = json.optString("firstName");
        mLastName = json.optString("lastName");
        mEmailAddress = json.optString("emailAddress");
        mZipCode = json.optString("zipCode");
        mAccountMdn = json.optString("mdn", "");
        mAccountType = json.optString("acctType", "");
        mAccountSubType = json.optString("acctSubType", "");
        setMinutesUsed(json.optInt("minutesUsed", 0));
        setMinutesAvailable(json.optInt("minutesAvailable", 0));
        setMessagesUsed(json.optInt("messagesUsed", 0));
        setMessagesAvailable(json.optInt("messagesAvailable", 0));

        // setup data used/available
        setDataUsed(json.optString("dataUsed", "0GB"));
        setDataAvailable(json.optString("dataAvailable", "0GB"));

        // setup due amount and due date information
        setDueDate(json.optLong("dueDate", 0));
        setDueAmount(json.optDouble("dueAmount", 0.0d));
        setPastDueAmount(json.optDouble("pastDue", 0.0d));
        // minDueAmount is the only amount whose default is not zero; a missing key yields 1.0.
        setMinDueAmount(json.optDouble("minDueAmount", DEFAULT_MIN_DUE_AMOUNT));
        setPayAmount(json.optDouble("payAmount", 0.0d));

        // setup profile
        mProfile = json.optBoolean("profile", false);
        // setup user role [authorized, unauthorized, unknown]
        try
        {
            // org.json optString returns an empty string rather than null for a missing key, so
            // this block runs for every input and also sets the role.
            if (json.optString("accountHolder") != null)
            {
                String acctHolder = json.optString("accountHolder");
                // Only the literal "unknown" in any case leaves mAccountHolder null. "true" in any
                // case gives TRUE, and any other text, including a missing key, parses to FALSE.
                if (acctHolder != null && !USER_PROFILE_ROLE_UNKNOWN.equalsIgnoreCase(acctHolder))
                {
                    mAccountHolder = Boolean.parseBoolean(acctHolder);
                }
                // A missing or unrecognised userProfileRole ends up as USER_PROFILE_ROLE_UNKNOWN
                // through setUserProfileRole.
                String userRole = json.optString("userProfileRole");
                setUserProfileRole(userRole);
                log.debug("constructor - value [" + userRole + "] - userProfileRole [" + mUserProfileRole + "]");
            }
        }
        catch (Throwable t)
        {
        }

        /* bank account info */
        try
        {
            // getJSONArray throws when the value is not an array, which the catch below swallows,
            // leaving mBankAccounts empty.
            if (json.has("bankAccount"))
            {
                JSONArray accounts = json.getJSONArray("bankAccount"); // iterate array, and add to mBankAccounts
                BankAccountData bad;
                JSONObject account;
                int setCount = accounts.length();
                String refId;
                for (int x = 0; x < setCount; x++)
                {
                    account = accounts.getJSONObject(x);
                    refId = account.optString("id", null);
                    // Entries without a usable id get their array index as refId, so the third
                    // entry becomes "2". Such ids can collide with real server ids, and the by-id
                    // lookups return the first match.
                    if (refId == null || refId.length() <= 0)
                    {
                        refId = String.valueOf(x);
                    }
                    bad = new BankAccountData(refId, account.optString("bankAccountNumber", null), null);

                    // isEnabled and isSavings are applied only when present, so BankAccountData
                    // keeps its own defaults otherwise.
                    if (account.has("isEnabled"))
                    {
                        bad.setEnabled(account.optBoolean("isEnabled", true));
                    }
                    if (account.has("isSavings"))
                    {
                        bad.setIsSavings(account.optBoolean("isSavings", false));
                    }
                    addBankAccount(bad);
                }
            }
        }
        catch (Throwable t)
        {
            // possible JSONException
            // parsing issue, ignore
        }

        // Get the credit card info if it exists in the JSONObject.
        try
        {
            if (json.has("creditAccount"))
            {
                JSONArray cards = json.getJSONArray("creditAccount"); // iterate array, and add to mCreditCards
                CreditCardData ccd;
                JSONObject card;
                int setCount = cards.length();
                log.debug("CreditCardData - count [" + setCount + "]");
                String refId;
                for (int x = 0; x < setCount; x++)
                {
                    card = cards.getJSONObject(x);
                    refId = card.optString("id", null);
                    if (refId == null || refId.length() <= 0)
                    {
                        refId = String.valueOf(x);
                    }
                    // Card number may be null when the key is missing; getCreditCardByNumber skips
                    // entries whose number is null.
                    ccd = new CreditCardData(refId, card.optString("cardNumber", null), null);

                    if (card.has("isEnabled"))
                    {
                        ccd.setEnabled(card.optBoolean("isEnabled", true));
                    }
                    if (card.has("expirationDate"))
                    {
                        ccd.setExpDate(card.optString("expirationDate", null));
                    }
                    if (card.has("isDebitCard"))
                    {
                        ccd.setIsDebitCard(card.optBoolean("isDebitCard", true));
                    }
                    if (card.has("cardType"))
                    {
                        ccd.setCardType(card.optString("cardType", null));
                    }
                    addCreditCard(ccd);
                }
            }
        }
        catch (Throwable t)
        {
            // possible JSONException
            // parsing issue, ignore
        }

        // Get the subscriber usage info if it exists in the JSONObject.
        try
        {
            // Same per-array failure rule as the bank and card blocks: an exception ends this loop
            // but keeps entries already added.
            if (json.has("subscriberUsage"))
            {
                JSONArray usageData = json.getJSONArray("subscriberUsage"); // iterate array, and add to mSubscriberUsage
                SubscriberUsageData sud;
                JSONObject usage;
                int setCount = usageData.length();
                String category;
                for (int x = 0; x < setCount; x++)
                {
                    usage = usageData.getJSONObject(x);
                    category = usage.optString("category", null);
                    sud = new SubscriberUsageData(category);

                    if (usage.has("isEnabled"))
                    {
                        // getBoolean throws unless the value is a boolean or the string "true" or
                        // "false", which ends the parse of the remaining usage entries.
                        sud.setEnabled(usage.getBoolean("isEnabled"));
                    }
                    if (usage.has("includedUnits"))
                    {
                        // Units stay strings, defaulting to "0" when the value is null.
                        sud.setIncludedUnits(usage.optString("includedUnits", "0"));
                    }
                    if (usage.has("usedUnits"))
                    {
                        sud.setUsedUnits(usage.optString("usedUnits", "0"));
                    }
                    if (usage.has("unitOfMeasure"))
                    {
                        sud.setUnitOfMeasure(usage.optString("unitOfMeasure", ""));
                    }
                    addSubscriberUsage(sud);
                }
            }
        }
        catch (Throwable t)
        {
            // possible JSONException
            // parsing issue, ignore
        }

        // Get the payment history info if it exists in the JSONObject.
        try
        {
            if (json.has("paymentHistory"))
            {
                JSONArray historyData = json.getJSONArray("paymentHistory"); // iterate array, and add to mPaymentHistory
                PaymentHistoryData phd;
                JSONObject history;
                int setCount = historyData.length();
                String acctNum;
                String ccNum;
                for (int x = 0; x < setCount; x++)
                {
                    history = historyData.getJSONObject(x);
                    // Missing account or card numbers become empty strings, not null, so the
                    // history lookups compare them as ordinary values.
                    acctNum = history.optString("bankAccountNum", "");
                    ccNum = history.optString("ccNum", "");
                    phd = new PaymentHistoryData(acctNum, ccNum);

                    if (history.has("isEnabled"))
                    {
                        phd.setEnabled(history.getBoolean("isEnabled"));
                    }
                    if (history.has("payDate"))
                    {
                        long payDate = 0;
                        try
                        {
                            // payDate is read as text and parsed, so both numeric and quoted
                            // values work; text that is not a number gives 0 rather than aborting
                            // the entry.
                            payDate = Long.parseLong(history.optString("payDate", "0"));
                        }
                        catch (NumberFormatException nfe)
                            {
                            payDate = 0;
                            }
                        phd.setPayDate(payDate);
                    }
                    if (history.has("amount"))
                    {
                        double amt = 0.0d;
                        try
                        {
                            // Same tolerance for amount: "12.50" gives 12.5, and "abc" gives 0.0
                            // while the entry is still added.
                            amt = Double.parseDouble(history.optString("amount", "0.0"));
                        }
                        catch (NumberFormatException nfe)
                            {
                            amt = 0.0d;
                            }
                        phd.setPayAmount(amt);
                    }
                    addPaymentHistory(phd);
                }
            }
        }
        catch (Throwable t)
        {
            // possible JSONException
            // parsing issue, ignore
        }

    }

    /**
     * Returns the cached instance, which may be null, and tells listeners either loginDataUpdated
     * or updateFailed straight away. A background update starts only when the data is missing or
     * expired and no update is already pending.
     */
    public static LoginData instance(Context context, boolean manual)
    {
        // Reads the cached snapshot without locking; listeners are told about this cached value,
        // or told of a failure when there is none, before any refresh is considered.
        LoginData result = sInstance;
        if (result != null)
        {
            sInstance = result;
            notifyListeners();
        } else
        {
            notifyFailed();
        }
        // The expiry check runs only on a non-null result. sUpdateRequested keeps repeated calls
        // from starting new tasks while one is pending, even when manual is true.
        if ((result == null || result.isExpired()) && sUpdateRequested == false)
        {
            update(context, false, manual);
        }
        return (result);
    }

    /**
     * Convenience overload for non-manual updates; a failure then shows no toast.
     */
    public static boolean update(Context context, boolean override)
    {
        return (update(context, override, false));
    }

    /**
     * Returns true when a task was started. Returns false when one is already running and override
     * is false. With override true, a new task starts even if one is running, and each task that
     * finishes will rebuild the instance.
     */
    public static boolean update(Context context, boolean override, boolean manual)
    {
        boolean result = false;

        if (isLoginDataSupported(context))
        {
            // Pre-set to override; only the branch below can change it, and there it becomes true.
            result = override;
            if (sUpdateTask == null || override == true)
            {
                sUpdateRequested = true;
                sUpdateTask = new LoginDataUpdateTask(context, manual);
                sUpdateTask.execute();
                result = true;
            }
        }

        return (result);
    }

    /**
     * Returns true for every context, so update always goes on to the task check.
     */
    private static boolean isLoginDataSupported(Context context)
    {
        return true;
    }

    /**
     * Null, meaning unknown, counts as not an account holder.
     */
    public boolean isAccountHolder()
    {
        return (mAccountHolder != null && mAccountHolder == true);
    }

    /**
     * isUserProfileRoleAuthorized
     * boolean if mUserProfileRole is USER_PROFILE_ROLE_AUTHORIZED
     *
     * @return boolean
     */
    public boolean isUserProfileRoleAuthorized()
    {
        return (mUserProfileRole != null && mUserProfileRole.equalsIgnoreCase(USER_PROFILE_ROLE_AUTHORIZED));
    }

    /**
     * mightBeAuthorizedUserProfileRole
     * boolean if mUserProfileRole is USER_PROFILE_ROLE_UNKNOWN
     *
     * @return boolean
     */
    public boolean mightBeAuthorizedUserProfileRole()
    {
        // An unknown role is reported as possibly authorized; an explicit unauthorized role
        // returns false here.
        return (mUserProfileRole != null && mUserProfileRole.equalsIgnoreCase(USER_PROFILE_ROLE_UNKNOWN));
    }

    /**
     * setUserProfileRole
     * set mUserProfileRole, falling back to USER_PROFILE_ROLE_UNKNOWN for unrecognized values
     */
    @SuppressWarnings("static-access")
    public void setUserProfileRole(String userProfileRole)
    {
        // Values are matched without regard to case but stored as given: "AUTHORIZED" is kept as
        // written, while "admin" or null becomes "unknown". The role checks also compare without
        // case, so the stored casing does not change their results.
        if (userProfileRole == null
                || !(userProfileRole.equalsIgnoreCase(this.USER_PROFILE_ROLE_AUTHORIZED)
                        || userProfileRole.equalsIgnoreCase(this.USER_PROFILE_ROLE_UNAUTHORIZED) || userProfileRole
                            .equalsIgnoreCase(this
                                    .USER_PROFILE_ROLE_UNKNOWN)))
        {
            userProfileRole = this.USER_PROFILE_ROLE_UNKNOWN;
        }
        mUserProfileRole = userProfileRole;
    }

    /**
     * Used on the failure path; on success setInstance resets the same two flags itself.
     */
    private static synchronized void clearUpdateTask()
    {
        sUpdateTask = null;
        sUpdateRequested = false;
    }

    /**
     * Returns the cached snapshot without starting an update or notifying anyone; null until the
     * first successful load.
     */
    public static LoginData instance()
    {
        LoginData result = null;

        synchronized (sSync)
        {
            result = sInstance;
        }

        return (result);
    }

    /**
     * A HashSet, so adding the same listener twice still gives one notification per event.
     */
    public static void addListener(Listener listener)
    {
        synchronized (sListeners)
        {
            sListeners.add(listener);
        }
    }

    public static void removeListener(Listener listener)
    {
        synchronized (sListeners)
        {
            sListeners.remove(listener);
        }
    }

    /**
     * Rebuilds the shared snapshot from the last stored static context and JSON. It needs a
     * LoginData to have been built or setJsonData to have been called first, or the constructor
     * gets a null json.
     */
    public static synchronized void setInstance()
    {
        setInstance(mContext, mJson);
    }

    /**
     * Synchronized on the class so two finished tasks cannot interleave building and publishing.
     * Listeners are notified after the task flags are cleared, so a listener that calls update can
     * start a new task.
     */
    public static synchronized void setInstance(Context context, JSONObject json)
    {
        mContext = context;
        LoginData instance = new LoginData(context, json);
        sInstance = instance;
        sUpdateTask = null;
        sUpdateRequested = false;
        notifyListeners();
    }

    /**
     * Copies the listener set under its lock and calls out after releasing it. A listener can
     * therefore remove itself inside the callback, as RefreshLoginData does, without changing the
     * set being iterated. A throwing listener is logged and the rest still run.
     */
    private static void notifyListeners()
    {
        HashSet<Listener> copiedSet = new HashSet<Listener>();
        synchronized (sListeners)
        {
            copiedSet.addAll(sListeners);
        }
        for (Listener listener : copiedSet)
        {
            try
            {
                // Each listener gets sInstance as read at call time, not a value captured before
                // the loop.
                listener.loginDataUpdated(sInstance);
            } catch (Throwable t)
                {
                log.error("updating account data", t);
                }
        }
    }

    /**
     * Same copy-then-call pattern as notifyListeners, calling updateFailed instead.
     */
    private static void notifyFailed()
    {
        HashSet<Listener> copiedSet = new HashSet<Listener>();
        synchronized (sListeners)
        {
            copiedSet.addAll(sListeners);
        }
        for (Listener listener : copiedSet)
        {
            try
            {
                listener.updateFailed();
            } catch (Throwable t)
                {
                log.error("updating account data", t);
                }
        }
    }

    public JSONObject getJsonData()
    {
        return mJson;
    }

    /**
     * Replaces the static JSON and immediately rebuilds the shared snapshot from it with the
     * static context, so this object is not updated; a new shared one replaces it.
     */
    public void setJsonData(JSONObject json)
    {
        mJson = json;
        setInstance();
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    /**
     * Expired when now is at or past timestamp plus the brand refresh interval. With timestamp
     * 1000 ms and an interval of 600000 ms, it expires at 601000 ms.
     */
    public boolean isExpired()
    {
        long now = System.currentTimeMillis();
        long expireTime = mTimestamp.getTime() + BrandData.instance().getAccountRefreshInterval();

        return (now >= expireTime);
    }

    public String getCustomerAccountNickname()
    {
        return mCustomerAccountNickname;
    }

    public String getCustomerAccount()
    {
        return mCustomerAccount;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public String getEmailAddress()
    {
        return mEmailAddress;
    }

    public String getZipCode()
    {
        return mZipCode;
    }

    public String getAccountMdn()
    {
        return mAccountMdn;
    }

    /**
     * Masks all but the last four characters with a fixed five-star prefix: "1234567890" gives
     * "*****7890". An MDN shorter than four characters is appended whole.
     */
    public String getAccountMdnEnding()
    {
        return "*****" + getEnding(mAccountMdn, 4);
    }

    public String getAccountType()
    {
        return mAccountType;
    }

    public String getAccountSubType()
    {
        return mAccountSubType;
    }

    public boolean hasBillingProfile()
    {
        return mBillingProfileExist;
    }

    public void setBillingProfile(boolean val)
    {
        mBillingProfileExist = val;
    }

    public boolean hasProfile()
    {
        return (mProfile);
    }

    public boolean isLoggedIn()
    {
        return (mLoginSuccess);
    }

    public int getRoleId()
    {
        return mRoleId;
    }

    public void setRoleId(int roleId)
    {
        this.mRoleId = roleId;
    }

    public int getMinutesUsed()
    {
        return mMinutesUsed;
    }

    public void setMinutesUsed(int minutesUsed)
    {
        this.mMinutesUsed = minutesUsed;
    }

    public int getMinutesAvailable()
    {
        return mMinutesAvailable;
    }

    public void setMinutesAvailable(int minutesAvailable)
    {
        this.mMinutesAvailable = minutesAvailable;
    }

    public int getMessagesUsed()
    {
        return mMessagesUsed;
    }

    public void setMessagesUsed(int messagesUsed)
    {
        this.mMessagesUsed = messagesUsed;
    }

    public int getMessagesAvailable()
    {
        return mMessagesAvailable;
    }

    public void setMessagesAvailable(int messagesAvailable)
    {
        this.mMessagesAvailable = messagesAvailable;
    }

    public String getDataUsed()
    {
        return mDataUsed;
    }

    public void setDataUsed(String dataUsed)
    {
        this.mDataUsed = dataUsed;
    }

    public String getDataAvailable()
    {
        return mDataAvailable;
    }

    public void setDataAvailable(String dataAvailable)
    {
        this.mDataAvailable = dataAvailable;
    }

    /**
     * Returns the boxed form of the primitive field.
     */
    public Double getDueAmount()
    {
        return mDueAmount;
    }

    public void setDueAmount(double dueAmount)
    {
        this.mDueAmount = dueAmount;
    }

    public long getDueDate()
    {
        return mDueDate;
    }

    public void setDueDate(long dueDate)
    {
        this.mDueDate = dueDate;
    }

    public double getPastDueAmount()
    {
        return mPastDueAmount;
    }

    public void setPastDueAmount(double pastDueAmount)
    {
        this.mPastDueAmount = pastDueAmount;
    }

    public double getMinDueAmount()
    {
        return mMinDueAmount;
    }

    public void setMinDueAmount(double minDueAmount)
    {
        this.mMinDueAmount = minDueAmount;
    }

    public Double getPayAmount()
    {
        return mPayAmount;
    }

    public void setPayAmount(double payAmount)
    {
        this.mPayAmount = payAmount;
    }

    /**
     * Negative parts count as zero before adding. Due 50.0 with past due -10.0 gives 50.0, and due
     * -5.0 with past due 20.0 gives 20.0.
     */
    public double getTotDueAmount()
    {
        double dueAmount = getDueAmount().doubleValue() > 0 ? getDueAmount().doubleValue() : 0;
        double pastDueAmount = getPastDueAmount() > 0 ? getPastDueAmount() : 0;
        return (dueAmount + pastDueAmount);
    }

    public void addBankAccount(BankAccountData bankAccountData)
    {
        mBankAccounts.add(bankAccountData);
    }

    /**
     * Returns the first account whose refId equals the argument, or null. Entries with a null
     * refId are skipped, so a null argument never matches.
     */
    public BankAccountData getBankAccountById(String refId) // get bank account by ID
    {
        BankAccountData result = null;

        if (mBankAccounts != null)
        {
            for (BankAccountData data : mBankAccounts)
            {
                if (data.getRefId() != null && data.getRefId().equals(refId))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Exact string match on the stored account number; the first match wins.
     */
    public BankAccountData getBankAccountByNumber(String accountNumber)
    {
        BankAccountData result = null;

        if (mBankAccounts != null)
        {
            for (BankAccountData data : mBankAccounts)
            {
                if (data.getAccountNumber() != null && data.getAccountNumber().equals(accountNumber))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setBankAccounts(ArrayList<BankAccountData> bankAccounts)
    {
        mBankAccounts = bankAccounts;

    }

    /**
     * Returns the live list, so callers that change it change this snapshot.
     */
    public ArrayList<BankAccountData> getBankAccounts()
    {
        return mBankAccounts;
    }

    /**
     * Removes only the first entry with a matching refId. Unlike getBankAccountById it calls
     * equals on each stored refId without a null check.
     */
    public void removeBankAccountById(String refId)
    {
        if (mBankAccounts != null)
        {
            for (int index = 0; index < mBankAccounts.size(); index++)
            {
                if (mBankAccounts.get(index).getRefId().equals(refId))
                {
                    mBankAccounts.remove(index);
                    break;
                }
            }
        }
    }

    public void addCreditCard(CreditCardData creditCardData)
    {
        mCreditCards.add(creditCardData);
    }

    public CreditCardData getCreditCardById(String refId)
    {
        CreditCardData result = null;

        if (mCreditCards != null)
        {
            for (CreditCardData data : mCreditCards)
            {
                if (data.getRefId() != null && data.getRefId().equals(refId))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    public CreditCardData getCreditCardByNumber(String cardNumber)
    {
        CreditCardData result = null;

        if (mCreditCards != null)
        {
            for (CreditCardData data : mCreditCards)
            {
                if (data.getCardNumber() != null && data.getCardNumber().equals(cardNumber))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    public void setCreditCards(ArrayList<CreditCardData> creditCards)
    {
        mCreditCards = creditCards;
    }

    public ArrayList<CreditCardData> getCreditCards()
    {
        return mCreditCards;
    }

    /**
     * Same first-match removal rule as removeBankAccountById, applied to cards.
     */
    public void removeCreditCardById(String refId)
    {
        if (mCreditCards != null)
        {
            for (int c = 0; c < mCreditCards.size(); c++)
            {
                if (mCreditCards.get(c).getRefId().equals(refId))
                {
                    mCreditCards.remove(c);
                    break;
                }
            }
        }
    }

    /**
     * Selects the card only if the refId exists; otherwise any earlier selection stays as it was.
     */
    public void setCreditCardAsSelectedPayment(String refId)
    {
        CreditCardData cardData = getCreditCardById(refId);
        if (cardData != null)
        {
            // Any earlier selection, including a stored security code, is replaced.
            selectedPayment = new SelectedPayment(SelectedPayment.PaymentType.CARD);
            selectedPayment.setPaymentId(refId);
        }
    }

    public void setBankAccountAsSelectedPayment(String refId)
    {
        BankAccountData bankData = getBankAccountById(refId);
        if (bankData != null)
        {
            selectedPayment = new SelectedPayment(SelectedPayment.PaymentType.ACCOUNT);
            selectedPayment.setPaymentId(refId);
        }
    }

    /**
     * Ignored unless a card is currently selected, so a bank-account selection never holds a code.
     */
    public void setSelectedPaymentSecurityCode(String securityCode)
    {
        if (selectedPayment != null && selectedPayment.getPaymentType() == SelectedPayment.PaymentType.CARD)
        {
            selectedPayment.setSecurityCode(securityCode);
        }
    }

    /**
     * Requires a current selection; with selectedPayment null this call throws
     * NullPointerException.
     */
    public SelectedPayment.PaymentType getSelectedPaymentType()
    {
        return selectedPayment.getPaymentType();
    }

    public String getSelectedPaymentId()
    {
        return selectedPayment.getPaymentId();
    }

    /**
     * Returns null for a bank-account selection. It also needs a selection to exist, like the two
     * getters above.
     */
    public String getSelectedPaymentSecurityCode()
    {
        return selectedPayment.getPaymentType() == SelectedPayment.PaymentType.CARD ? selectedPayment
                .getSecurityCode() : null;
    }

    public void removeSelectedPayment()
    {
        selectedPayment = null;
    }

    public void addSubscriberUsage(SubscriberUsageData usageData)
    {
        mSubscriberUsage.add(usageData);
    }

    /**
     * First entry whose category equals the argument; entries built without a category hold null
     * and are skipped.
     */
    public SubscriberUsageData getSubscriberUsage(String category)
    {
        SubscriberUsageData result = null;

        if (mSubscriberUsage != null)
        {
            for (SubscriberUsageData data : mSubscriberUsage)
            {
                if (data.getCategory() != null && data.getCategory().equals(category))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    public void setSubscriberUsage(ArrayList<SubscriberUsageData> usageData)
    {
        mSubscriberUsage = usageData;
    }

    public ArrayList<SubscriberUsageData> getSubscriberUsage()
    {
        return mSubscriberUsage;
    }

    public void addPaymentHistory(PaymentHistoryData historyData)
    {
        mPaymentHistory.add(historyData);
    }

    /**
     * Matches the first history entry by account number; entries parsed without one hold an empty
     * string, not null.
     */
    public PaymentHistoryData getPaymentHistoryByBankAccount(String account)
    {
        PaymentHistoryData result = null;

        if (mPaymentHistory != null)
        {
            for (PaymentHistoryData data : mPaymentHistory)
            {
                if (data.getBankAccountNumber() != null && data.getBankAccountNumber().equals(account))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    public PaymentHistoryData getPaymentHistoryByCardNumber(String cardNumber)
    {
        PaymentHistoryData result = null;

        if (mPaymentHistory != null)
        {
            for (PaymentHistoryData data : mPaymentHistory)
            {
                if (data.getCreditCardNumber() != null && data.getCreditCardNumber().equals(cardNumber))
                {
                    result = data;
                    break;
                }
            }
        }
        return result;
    }

    public void setPaymentHistory(ArrayList<PaymentHistoryData> historyData)
    {
        mPaymentHistory = historyData;
    }

    public ArrayList<PaymentHistoryData> getPaymentHistory()
    {
        return mPaymentHistory;
    }

    /**
     * Returns the last numChars characters when 0 < numChars <= length: ("1234567890", 4) gives
     * "7890". Otherwise it returns str unchanged, including null.
     */
    public static String getEnding(String str, int numChars)
    {
        String result = str;
        int size = (str != null) ? str.length() : 0;
        if (str != null && numChars > 0 && numChars <= size)
        {
            result = str.substring(size - numChars);
        }
        return (result);
    }

    public boolean isReturnToBillOverview()
    {
        return returnToBillOverview;
    }

    public void setReturnToBillOverview(boolean returnToBillOverview)
    {
        this.returnToBillOverview = returnToBillOverview;
    }

    /**
     * Fetches login JSON on a worker thread and publishes or reports the result on the thread
     * AsyncTask uses for onPostExecute.
     */
    private static class LoginDataUpdateTask extends AsyncTask<Void, Void, JSONObject>
    {

        private Context mContext;
        private Context mManualContext;

        public LoginDataUpdateTask(Context context, boolean manual)
        {
            // The application context is kept for Prefs and for building the snapshot, so the task
            // does not depend on the caller's context for that work.
            mContext = context.getApplicationContext();
            // Only manual refreshes keep the caller's context, and it is used only to show the
            // error toast.
            mManualContext = !manual ? null : context;
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject result = null;

            Prefs prefs = new Prefs(mContext);
            // An empty URL ends the task with a null result, which onPostExecute treats as a
            // failure.
            String url = prefs.resolveLoginDataUrl();
            if (Util.isEmptyString(url))
            {
                log.error("Cannot access ZGS: no url");
                result = null;
            } else
            {
                try
                {
                    String jsonResults = null;

                    // The value "extra" means the JSON text comes from stored preferences instead
                    // of a request.
                    if (url.equals("extra"))
                    {
                        jsonResults = prefs.getLoginDataExtra();
                    }

                    // A response carrying this prefix is turned into an exception so the outer
                    // catch logs it and the task reports failure.
                    if (jsonResults.startsWith("HTTP protocol error: "))
                    {
                        throw new Exception(jsonResults);
                    }

                    JSONTokener tokener = new JSONTokener(jsonResults);
                    try
                    {
                        // A top-level value that is not an object fails the cast, which the inner
                        // catch logs, leaving result null.
                        result = (JSONObject) tokener.nextValue();
                        // An error marker is only logged; the object is still returned and becomes
                        // the new snapshot.
                        if (result.has("@xmlns:err"))
                        {
                            log.error("JSON error " + jsonResults);
                        }
                    } catch (Throwable t)
                        {
                        log.error("Error parsing JSON from ZGS", t);
                        log.debug("Parsing JSON:" + jsonResults, t);
                        }
                } catch (Exception ex)
                    {
                    log.error("Caught exception in ZoneGatewayService", ex);
                    }
            }

            return (result);
        }

        @Override
        protected void onPostExecute(JSONObject data)
        {
            // Success goes through setInstance, which rebuilds the snapshot, clears the task flags
            // and notifies listeners in one synchronized step.
            if (data != null)
            {
                LoginData.setInstance(mContext, data);
            } else
            {
                // Listeners are told before the flags are cleared, so an update(context, false)
                // made inside updateFailed sees the task still set and starts nothing.
                notifyFailed();
                clearUpdateTask();
                // Non-manual refreshes fail silently apart from the listener call and the log.
                if (mManualContext != null)
                {
                    try
                    {
                        Messaging
                                .showToast(mManualContext, mManualContext
                                        .getString(R.string.login_data_update_error));
                    } catch (Throwable t)
                        {
                        log.error("Update", t);
                        }
                }
            }
        }
    }

    /**
     * Adapts LoginData to RefreshAction by forcing a manual update and reporting completion
     * through the given callback.
     */
    public static class RefreshLoginData implements RefreshAction.Handler
    {

        public String getName()
        {
            return ("LoginData");
        }

        /**
         * A null callback just forces the update without waiting for its result.
         */
        public void refresh(Context context, final Runnable callback)
        {
            if (callback != null)
            {
                // One-shot listener: it runs the callback once on the first notification of either
                // kind and removes itself. That notification may come from an instance(Context,
                // boolean) call rather than from this refresh's own task.
                Listener l = new Listener()
                    {

                        @Override
                        public void loginDataUpdated(LoginData instance)
                        {
                            callback.run();
                            LoginData.removeListener(this);
                        }

                        @Override
                        public void updateFailed()
                        {
                            callback.run();
                            LoginData.removeListener(this);
                        }

                    };
                LoginData.addListener(l);
            }
            // override true starts a task even if one is running, and manual true makes a failure
            // show a toast.
            LoginData.update(context, true, true);
        }

    }

}
