// Stand-in for the Flutter embedding's FlutterNativeView, only a type here: the v2 engine hands
// view-destroy listeners null.
package io.flutter.view;

/**
 * Declares an empty class, unlike Flutter's FlutterNativeView, which has methods such as destroy.
 */
public class FlutterNativeView {
}
