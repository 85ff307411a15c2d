// Stand-in for RongCloud's VoiceMessage (io.rong.message); the app only tests for the type.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
