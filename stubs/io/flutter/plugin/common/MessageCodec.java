/* Stand-in for the Flutter engine (v1 embedding), not served by any registry reached here. */
package io.flutter.plugin.common;

/** The codec of a platform view's creation arguments; the stand-in hands them on as they are. */
public interface MessageCodec<T> {
}
