// Stand-in for Twitter Kit (twitter-core), which no registry serves.
package com.twitter.sdk.android.core;

public interface Logger {
}
