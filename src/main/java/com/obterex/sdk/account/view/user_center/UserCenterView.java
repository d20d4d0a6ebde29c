/*
 * Abstract base for the user-center screen: the static factory picks a landscape or portrait
 * subclass from the orientation at creation and passes it the user, game id and opened function
 * list. The base holds one listener for subclasses to report actions through; its update and error
 * methods do nothing here, so a subclass that does not override them ignores the data.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.widget.RelativeLayout;

import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.user_center.landscape.UserCenterLandscapeView;
import com.obterex.sdk.account.view.user_center.portrait.UserCenterPortraitView;

import java.util.List;

public abstract class UserCenterView extends RelativeLayout {

    /**
     * Null until setViewListener is called, so subclasses must check it before use.
     */
    protected UserCenterListener userCenterListener;

    /**
     * Orientation is read only here; a view created in one orientation stays that layout.
     */
    public static UserCenterView createUserCenterView(Context context, FPUser user, long gameId, List<Integer> openedFunc) {
        if (DensityUtils.isLandscape(context)) {
            return new UserCenterLandscapeView(context, user, gameId, openedFunc);
        } else {
            return new UserCenterPortraitView(context, user, gameId, openedFunc);
        }
    }

    public UserCenterView(Context context) {
        super(context);
    }


    public void setViewListener(UserCenterListener listener) {
        this.userCenterListener = listener;
    }


    public void updateGameList(List<FPGame> gameList) {

    }

    public void updateRoleList(List<FPGameRole> roleList) {

    }

    public void showErr(Runnable retry) {
    }

    public interface UserCenterListener {

        void openPhone();

        void openEmail();

        void openWX();

        void getGameList();

        void getRoleList(FPGame game);

        void onSwitchAccount();

        void openPolicy();

        void deleteAccount();

        void onBackPress();
    }
}
