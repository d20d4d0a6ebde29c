/*
 * Base for the account popups: it sizes a PopupWindow to its content, handles touches against the
 * content view, and sends each dismiss() through an operation flag so that closing goes through
 * the WindowManager stack. A subclass passes its view and WindowId to the constructor. It
 * overrides reload() to refresh its views, which runs after every showAtLocation. It overrides
 * canBeClosedByUser() to let back() pop it when it is the last window. createWindowById maps an id
 * to a new subclass instance.
 */
package com.obterex.sdk.account.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import dw.sdk.account.R;

/**
 * <p>Base class of a popupWindow.</p>
 * <p>A lifecycle is:
 *    showing -> (hiding) -> (showing) -> ... -> closing</p>
 */
public abstract class BaseWindow extends PopupWindow {

  private View view;
  protected WindowId windowId;

  /**
   * Records why the next dismiss() happens; None means the dismissal did not come from back() or
   * hide().
   */
  private static enum Operation {
    None,  // non-managed operation
    Back,
    Hide
  }

  private Operation operation;

  public BaseWindow(View view, WindowId windowId) {
    super(view,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    this.view = view;
    this.windowId = windowId;
    this.operation = Operation.None;

    setBackgroundDrawable(null);
    setTouchable(true);
    setFocusable(true);
    setOutsideTouchable(false);

    setTouchInterceptor(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            Rect rect = new Rect();
            BaseWindow.this.view.getHitRect(rect);
            // Touches inside the content view's hit rectangle are passed on by returning false;
            // any other touch is consumed by returning true, so it has no effect.
            if (rect.contains((int) event.getX(), (int) event.getY()))
              return false;
            else
              return true;
          }
        }
    );

    ImageButton backButton = (ImageButton) view.findViewById(R.id.com_obterex_sdk_account_back_button);
    if (backButton != null) {
      // If the stack is empty when this window is built, the back button is hidden but keeps its
      // layout space, and it gets no listener.
      if (WindowManager.getInstance().getStackSize() < 1) {
        backButton.setVisibility(View.INVISIBLE);
      } else {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            back();
          }
        });
      }
    }
  }

  public static BaseWindow createWindowById(WindowId id) {
    switch (id) {
      case MainLogin:
        return new MainLoginWindow();
      case EmailLogin:
        return new EmailLoginWindow();
      case Register:
        return new RegisterWindow();
      case BindAccount:
        return new BindAccountWindow();
      case BindAccountWithEmail:
        return new BindAccountWithEmailWindow();
      case ResetPassword:
        return new ResetPasswordWindow();
      case ChangePassword:
        return new ChangePasswordWindow();
      case SwitchAccount:
        return new SwitchAccountWindow();
      case UserCenter:
        return new UserCenterWindow();
      case SwitchToBoundAccount:
        return new SwitchToBoundAccountWindow();
      case AccountMismatch:
        return new AccountMismatchWindow();
      default:
        // Any id without a case here gives null, so callers must check the result.
        return null;
    }
  }

  @Override
  public void showAtLocation (View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
    reload();
  }

  @Override
  public void dismiss() {
    // A dismissal that did not start in back() or hide(), such as one the framework triggers for a
    // focusable popup, is turned into back(). Otherwise the real dismissal runs and the flag
    // resets to None, so the next unmanaged dismiss is routed the same way.
    if (operation.equals(Operation.None)) {
      back();
    } else {
      super.dismiss();
      setOperation(Operation.None);
    }
  }

  protected void back() {
    // Keeps the last window open unless the subclass allows closing it: with a stack size of 1 and
    // canBeClosedByUser() false, the method returns and nothing is popped.
    if (WindowManager.getInstance().getStackSize() <= 1
        && !canBeClosedByUser())
      return;

    setOperation(Operation.Back);
    WindowManager.getInstance().popWindow();
  }

  protected void hide() {
    setOperation(Operation.Hide);
    dismiss();
  }

  private synchronized void setOperation(Operation operation) {
    this.operation = operation;
  }

  /**
   * Reload window views.
   */
  public void reload() {}

  /**
   * Indicates if a window can be closed by user.
   *
   * @return can be closed by user
   */
  protected boolean canBeClosedByUser() {
    return false;
  }
}
