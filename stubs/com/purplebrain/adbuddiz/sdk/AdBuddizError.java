/*
 * Stand-in for the AdBuddiz ad SDK's error type (see AdBuddiz in this folder). The stand-in never
 * fails to show an ad, since it never has one, so no error is defined.
 */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
}
