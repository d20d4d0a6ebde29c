/*
 * Observable store for account UI state: connection settings, social bindings, the account list,
 * supported social kinds and the role list, with getters that create missing lists on first use.
 * getAccountStatus compares the LorlaBex social binding with a given account's uid to pick a
 * status code. Callers change the data and then call notifyUpdate. That call picks the current
 * account from the account list and sends registered observers a status built before the stored
 * status is reset.
 */
package com.lorlabex.ui.account.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class KGUIAccountUserData extends Observable {

    /**
     * Codes returned by getAccountStatus: 0 and 1 only when no account is passed, 2 to 4 only when
     * one is.
     */
    public static final int KG_ACCOUNT_STATUS_0 = 0;
    public static final int KG_ACCOUNT_STATUS_1 = 1;
    public static final int KG_ACCOUNT_STATUS_2 = 2;
    public static final int KG_ACCOUNT_STATUS_3 = 3;
    public static final int KG_ACCOUNT_STATUS_4 = 4;

    private String baseUrl;
    private String gameId;
    private String lang;
    private String pkgChannel;
    private KGUIStatus mKGUIStatus;
    private LorlaBexUserData mCurrentKGAccount;
    private List<SocialUserData> mSocialList;
    private List<LorlaBexUserData> mKingsGroups;
    private List<SocialType> mSupportSocialType;
    private CurrentRoleListData mCurrentRoleListData;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public KGUIStatus getKGUIStatus() {
        if (mKGUIStatus == null)
            mKGUIStatus = new KGUIStatus();
        return mKGUIStatus;
    }

    public void setSocialList(List<SocialUserData> userDataList) {
        this.mSocialList = userDataList;
    }

    public List<SocialUserData> getSocialList() {
        if (mSocialList == null)
            mSocialList = new ArrayList<>();
        return mSocialList;
    }

    public void setKingsGroupsList(List<LorlaBexUserData> kingdomList) {
        this.mKingsGroups = kingdomList;
    }

    public List<LorlaBexUserData> getKingsGroupsList() {
        if (mKingsGroups == null)
            mKingsGroups = new ArrayList<>();
        return mKingsGroups;
    }

    public CurrentRoleListData getCurrentRoleListData() {
        if (mCurrentRoleListData == null)
            mCurrentRoleListData = new CurrentRoleListData();
        return mCurrentRoleListData;
    }

    public void setSupportSocialType(List<SocialType> socialTypeList) {
        this.mSupportSocialType = socialTypeList;
    }

    public List<SocialType> getSupportSocialType() {
        // An empty list counts as unset, so setting an empty list still yields the three defaults:
        // Facebook, Google and Wechat.
        if (mSupportSocialType == null || mSupportSocialType.isEmpty()) {
            mSupportSocialType = new ArrayList<>();
            mSupportSocialType.add(SocialType.Facebook);
            mSupportSocialType.add(SocialType.Google);
            mSupportSocialType.add(SocialType.Wechat);
        }
        return mSupportSocialType;
    }

    public void setLorlaBexUserData(LorlaBexUserData data) {
        // Overwritten on the next notifyUpdate by the pick from the account list.
        mCurrentKGAccount = data;
    }

    public LorlaBexUserData getCurrentKGAccount() {
        return mCurrentKGAccount;
    }

    /**
     * Returns the first entry flagged current, else the first entry, else null when the list is
     * null or empty.
     */
    private LorlaBexUserData getCurrentLoginKGAccount() {
        LorlaBexUserData result = null;
        if (mKingsGroups == null || mKingsGroups.isEmpty())
            return null;

        for (int i = 0; i < mKingsGroups.size(); i++) {
            LorlaBexUserData data = mKingsGroups.get(i);
            if (!data.isCurrent())
                continue;

            result = data;
            break;
        }
        return result == null ? mKingsGroups.get(0) : result;
    }

    public int getAccountStatus(LorlaBexUserData kingdomData) {
        if (kingdomData == null) {
            // With no account passed, the only question is whether a LorlaBex social entry is
            // bound: 1 if bound, 0 if not.
            return getSocialUserDataByType(SocialType.LorlaBex).isBinding() ? KG_ACCOUNT_STATUS_1 : KG_ACCOUNT_STATUS_0;
        } else {
            // Looking up the LorlaBex entry adds an unbound one to the social list if none exists.
            SocialUserData socialData = getSocialUserDataByType(SocialType.LorlaBex);
            // Not bound gives 2, bound to this account's uid gives 4, and bound to a different id
            // gives 3; for example, uid "7" with social id "9" yields 3.
            return socialData.isBinding() ? kingdomData.getUid().equals(socialData.getSocialId()) ? KG_ACCOUNT_STATUS_4 : KG_ACCOUNT_STATUS_3 : KG_ACCOUNT_STATUS_2;
        }
    }

    public SocialUserData getSocialUserDataByType(SocialType socialType) {
        if (mSocialList == null) mSocialList = new ArrayList<>();

        SocialUserData data = null;
        // There is no break, so if the list holds more than one entry of this kind, the last one
        // wins.
        for (int i = 0; i < mSocialList.size(); i++) {
            SocialUserData temp = mSocialList.get(i);
            if (temp.getType() != socialType) continue;
            data = temp;
        }
        // A missing kind is created unbound and appended, so later lookups and isBindAccount see
        // it.
        if (data == null) {
            data = new SocialUserData(socialType);
            mSocialList.add(data);
        }
        return data;
    }

    public boolean isBindAccount() {
        if (mSocialList == null || mSocialList.isEmpty()) return false;

        for (SocialUserData data : mSocialList) {
            if (data.isBinding()) return true;
        }
        return false;
    }

    public void resetSocialList() {
        if (mSocialList == null || mSocialList.isEmpty()) return;

        for (SocialUserData data : mSocialList) {
            // Entries stay in the list but are unbound, so isBindAccount then returns false.
            data.reset();
        }
    }

    public void notifyUpdate() {
        synchronized (this) {
            // Without setChanged, notifyObservers sends nothing.
            setChanged();
            if (mKGUIStatus == null) {
                mKGUIStatus = new KGUIStatus();
            }
            // Observers get a status built from the current one before it is reset, so the stored
            // status starts fresh for the next update.
            KGUIStatus status = new KGUIStatus(mKGUIStatus);
            mKGUIStatus.reset();
            mCurrentKGAccount = getCurrentLoginKGAccount();
            notifyObservers(status);
        }
    }
}
