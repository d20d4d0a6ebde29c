/*
 * Exit-app pop view that keeps KGLocalPrivacyPopView's behaviour unchanged.
 */
package com.lorlabex.privacy.impl.view;

public class GlobalExitAppPopView extends KGLocalPrivacyPopView {

}
