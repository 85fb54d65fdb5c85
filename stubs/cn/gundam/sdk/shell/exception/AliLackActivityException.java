/* Stand-in for the UC game SDK: thrown when a call comes without an activity. */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
