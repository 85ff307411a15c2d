// Stand-in for RongCloud IMLib's MessageContent (io.rong.imlib.model): the base of all message bodies.
package io.rong.imlib.model;

public abstract class MessageContent {
}
