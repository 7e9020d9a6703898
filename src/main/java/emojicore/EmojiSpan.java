package emojicore;

/**
 * Marks one emoji in a text.
 */
public final class EmojiSpan {
}
