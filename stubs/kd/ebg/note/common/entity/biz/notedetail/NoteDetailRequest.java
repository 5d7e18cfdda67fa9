/* Stand-in for the host gateway platform: a note detail request; the plug-in only names the type. */
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailRequest {
}
