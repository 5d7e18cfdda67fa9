/* Stand-in for the host gateway platform: the payment states a note transaction can be in. */
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    SUCCESS, FAIL, UNKNOWN, SUBMITED
}
