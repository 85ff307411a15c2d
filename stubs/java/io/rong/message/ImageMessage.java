// Stand-in for RongCloud's ImageMessage (io.rong.message); the app only tests for the type.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
