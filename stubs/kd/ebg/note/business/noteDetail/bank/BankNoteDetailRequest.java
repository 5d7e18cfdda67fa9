/* Stand-in for the host gateway platform: a note detail request to the bank; the plug-in only names the type. */
package kd.ebg.note.business.noteDetail.bank;

public class BankNoteDetailRequest {
}
