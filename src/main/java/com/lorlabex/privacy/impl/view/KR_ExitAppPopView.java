/*
 * Exit-app pop view that adds nothing to GlobalExitAppPopView.
 */
package com.lorlabex.privacy.impl.view;

public class KR_ExitAppPopView extends GlobalExitAppPopView {

}
