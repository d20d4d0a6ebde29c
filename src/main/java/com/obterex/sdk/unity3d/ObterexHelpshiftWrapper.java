/*
 * Declares two static no-argument methods whose bodies are empty, so calls do nothing.
 */
package com.obterex.sdk.unity3d;

public class ObterexHelpshiftWrapper {

    
    public static void showFAQs() {
       
    }

    public static void showConversation() {
        
    }
}
