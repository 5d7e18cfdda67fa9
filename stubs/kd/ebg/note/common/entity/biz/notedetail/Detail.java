/* Stand-in for the host gateway platform: one note detail record; the plug-in only names the type. */
package kd.ebg.note.common.entity.biz.notedetail;

public class Detail {
}
