/*
 * Robolectric tests of the class, chapter and chapter-content pages for teachers and parents.
 * chapters walks the shared route from My Class to the first class's chapter list. uploadPdf
 * writes a one-page PDF into the app cache and returns it through the picker result. content finds
 * a saved record by title in the server's data, so assertions can read what the app sent. Teacher
 * tests cover chapter and content creation, input checks, tagging, approval and rejection, and the
 * parent test covers notes added for the child.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MyClassFragmentTest extends AppTest {

    /**
     * Returns the text of the TextView with this id under v as a String, so it can be compared
     * with equals.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scans the server's contents array and returns the first record whose title matches exactly,
     * or null if none does; every record needs a title, since getAsString on a missing one would
     * fail.
     */
    private JsonObject content(String title) {
        for (JsonElement e : server.data().getAsJsonArray("contents")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** My class -> first class -> its chapters, as the signed-in user. */
    private View chapters(FragmentActivity a) {
        ((OnFragmentInteractionListener) a).onFragmentInteraction("myClass", "My Class");
        // The signed-in user has two classes, and the first is Mathematics.
        RecyclerView classes = list(shown(a, MyClassFragment.class).getView(), R.id.recycler_view_my_class, 2);
        assertEquals("Mathematics", text(row(classes, 0), R.id.txt_my_subject_name));
        View card = row(classes, 0);
        // The card may lack an access button; when findViewById gives null, the whole card is
        // clicked instead.
        View button = card.findViewById(R.id.btn_access_class);
        (button != null ? button : card).performClick();
        return shown(a, ChapterFragment.class).getView();
    }

    /** Upload content -> "Upload PDF" -> the picker answers with a small PDF file. */
    private static void uploadPdf(FragmentActivity a, View form) throws Exception {
        // The file is named notes.pdf in the cache dir, and the caller's check on the stored notes
        // path depends on the .pdf suffix.
        File pdf = new File(app().getCacheDir(), "notes.pdf");
        // ISO-8859-1 maps each character to one byte; the single page object makes the viewers
        // later report exactly one page.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        form.findViewById(R.id.uploadDoc).performClick();
        // Item 2 of the upload chooser is the Upload PDF entry named in this helper's comment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The click must have started a chooser for a result, which is then answered with
        // RESULT_OK and the file's Uri, as a picker would answer.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The helper returns only after the upload's success toast, so callers can save the
        // content at once.
        waitUntil(() -> "Uploaded Successfully".equals(lastToast()));
    }

    @Test
    public void teacherAddsChapterAndPdfContentThenTagsAndApproves() throws Exception {
        FragmentActivity a = signIn(TEACHER);
        View ch = chapters(a);
        RecyclerView rv = list(ch, R.id.recycler_view_chapter, 2);
        type(a, R.id.etChapterName, "Geometry Shapes");
        ch.findViewById(R.id.chapterSave).performClick();
        // Toast and third row are awaited together. The server array counts three chapters before
        // the add and four after it, while this page lists two and then three.
        waitUntil(() -> "Chapter created successfully".equals(lastToast()) && rv.getAdapter().getItemCount() == 3);
        assertEquals(4, server.data().getAsJsonArray("chapters").size());
        // The new chapter's position in the list is not fixed, so rows are scanned by name until
        // it is found.
        int i = 0;
        while (!"Geometry Shapes".equals(text(row(rv, i), R.id.chapterName))) i++;
        row(rv, i).findViewById(R.id.classwork).performClick();

        View form = shown(a, ChapterContentFragment.class).getView();
        // The empty-state view shows that the new chapter's content list has loaded before the
        // upload begins.
        waitUntil(() -> form.findViewById(R.id.chapterContentEmpty).getVisibility() == View.VISIBLE);
        uploadPdf(a, form);
        type(a, R.id.etContentName, "Triangles worksheet");
        form.findViewById(R.id.contentSave).performClick();
        waitUntil(() -> "Content created successfully".equals(lastToast()));
        // saved is read again after tagging below, to check the tag fields.
        JsonObject saved = content("Triangles worksheet");
        assertEquals("class_work", saved.get("type").getAsString());
        // The stored notes value must end in .pdf, whether or not it keeps the local file name.
        assertTrue(saved.get("notes").getAsString().endsWith("notes.pdf") || saved.get("notes").getAsString().endsWith(".pdf"));
        RecyclerView contents = list(form, R.id.recycler_view_content, 1);
        assertEquals("Triangles worksheet", text(row(contents, 0), R.id.contentName));
        row(contents, 0).performClick();

        View view = shown(a, ChapterContentViewFragment.class).getView();
        PDFView pdf = view.findViewById(R.id.contentPdfView);
        // One page matches the single page object in the uploaded file.
        waitUntil(() -> pdf.getPageCount() == 1);
        Spinner students = view.findViewById(R.id.tagStudent);
        // The student spinner fills in after a reply, so the wait is for an adapter holding three
        // students.
        waitUntil(() -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
        assertEquals("Asha Rao", students.getSelectedItem().toString());
        // Index 1 picks the second student, whose id stu_meera is checked after saving; the rating
        // and remark are sent with the same save.
        students.setSelection(1);
        ((RatingBar) view.findViewById(R.id.tagStudentRating)).setRating(4);
        ((EditText) view.findViewById(R.id.tagStudentRemark)).setText("Good diagrams");
        view.findViewById(R.id.contentSave).performClick();
        waitUntil(() -> "Student tagged successfully".equals(lastToast()));
        assertEquals("stu_meera", saved.get("student_id").getAsString());
        assertTrue(saved.get("is_approved").getAsBoolean());
        assertEquals("Good diagrams", saved.get("remarks").getAsString());
        assertEquals("Meera Nair", text(view, R.id.taggedStudentName));
        // After approval the tag form is hidden and only the tagged student's name is shown.
        assertEquals(View.GONE, view.findViewById(R.id.tagStudentWrapper).getVisibility());
    }

    @Test
    public void chapterAndContentChecksRefuseBadInput() throws Exception {
        FragmentActivity a = signIn(TEACHER);
        View ch = chapters(a);
        RecyclerView rv = list(ch, R.id.recycler_view_chapter, 2);
        // Each pair is an input and its expected toast: empty, 4 characters against the 5 minimum,
        // and 35 characters against the 30 maximum.
        String[][] cases = {{"", "Please enter chapter name"}, {"Abcd", "Chapter name should have minimum 5 characters"},
                {"A chapter name that is far too long", "Chapter name should not exceed 30 characters"}};
        for (String[] c : cases) {
            type(a, R.id.etChapterName, c[0]);
            ch.findViewById(R.id.chapterSave).performClick();
            // The toast is asserted without waiting, so each check must happen on the click
            // itself, before any request.
            assertEquals(c[1], lastToast());
        }
        // Fractions Basics already exists, so the server refuses it and the chapter count stays at
        // three.
        type(a, R.id.etChapterName, "Fractions Basics");
        ch.findViewById(R.id.chapterSave).performClick();
        waitUntil(() -> "Chapter Already Exists".equals(lastToast()));
        assertEquals(3, server.data().getAsJsonArray("chapters").size());

        row(rv, 1).findViewById(R.id.homework).performClick();
        View form = shown(a, ChapterContentFragment.class).getView();
        // An empty title reuses the chapter-name message; Quiz has 4 characters, the long title
        // has 36, and a valid title with no file is refused for the missing upload.
        String[][] content = {{"", "Please enter chapter name"}, {"Quiz", "Content title should have minimum 5 characters"},
                {"A content title that is far too long", "Content title should not exceed 30 characters"}, {"Weekly quiz", "Please upload image or pdf file"}};
        for (String[] c : content) {
            type(a, R.id.etContentName, c[0]);
            form.findViewById(R.id.contentSave).performClick();
            assertEquals(c[1], lastToast());
        }
        // The refused content never reaches the server.
        assertEquals(null, content("Weekly quiz"));
    }

    @Test
    public void teacherSeesApprovedTagReadOnlyAndRejectsATaggedNote() {
        FragmentActivity a = signIn(TEACHER);
        RecyclerView rv = list(chapters(a), R.id.recycler_view_chapter, 2);
        // Homework in the first chapter holds a note that is already tagged and approved.
        row(rv, 0).findViewById(R.id.homework).performClick();
        RecyclerView hw = list(shown(a, ChapterContentFragment.class).getView(), R.id.recycler_view_content, 2);
        row(hw, 0).performClick();
        View view = shown(a, ChapterContentViewFragment.class).getView();
        assertEquals("Meera Nair", text(view, R.id.taggedStudentName));
        assertEquals("Neat work", text(view, R.id.taggedStudentRemark));
        assertEquals(View.GONE, view.findViewById(R.id.tagStudentWrapper).getVisibility());

        // Two Backs return from the note view, past the homework list, to the chapters page.
        a.onBackPressed();
        a.onBackPressed();
        rv = list(shown(a, ChapterFragment.class).getView(), R.id.recycler_view_chapter, 2);
        row(rv, 0).findViewById(R.id.classwork).performClick();
        // The seeded note is given a tag in the server data before it is opened, so its view shows
        // that tag.
        JsonObject pizza = content("Pizza fractions by Asha");
        pizza.addProperty("student_id", "stu_meera");
        pizza.addProperty("student_name", "Meera Nair");
        pizza.addProperty("remarks", "Colourful");
        RecyclerView cw = list(shown(a, ChapterContentFragment.class).getView(), R.id.recycler_view_content, 2);
        row(cw, 1).performClick();
        View note = shown(a, ChapterContentViewFragment.class).getView();
        assertEquals("Pizza fractions by Asha", text(note, R.id.contentViewName));
        Spinner students = note.findViewById(R.id.tagStudent);
        waitUntil(() -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
        // The spinner preselects the tagged student and the remark is prefilled, while the tag
        // form stays visible for a decision.
        assertEquals("Meera Nair", students.getSelectedItem().toString());
        assertEquals("Colourful", text(note, R.id.tagStudentRemark));
        assertEquals(View.VISIBLE, note.findViewById(R.id.tagStudentWrapper).getVisibility());
        // Reject gives the same success toast as tagging; what differs is is_approved, which
        // becomes false.
        note.findViewById(R.id.contentReject).performClick();
        waitUntil(() -> "Student tagged successfully".equals(lastToast()));
        assertFalse(content("Pizza fractions by Asha").get("is_approved").getAsBoolean());
    }

    @Test
    public void parentAddsNotesForTheChildAndSeesThemTagged() throws Exception {
        FragmentActivity a = signIn(PARENT);
        RecyclerView rv = list(chapters(a), R.id.recycler_view_chapter, 2);
        // Parents get no form for creating chapters.
        assertEquals(View.GONE, shown(a, ChapterFragment.class).getView().findViewById(R.id.createChapterWrapper).getVisibility());
        row(rv, 0).findViewById(R.id.classwork).performClick();
        View form = shown(a, ChapterContentFragment.class).getView();
        RecyclerView cw = list(form, R.id.recycler_view_content, 2);
        uploadPdf(a, form);
        type(a, R.id.etContentName, "Fraction poster");
        form.findViewById(R.id.contentSave).performClick();
        waitUntil(() -> "Content created successfully".equals(lastToast()) && cw.getAdapter() != null);
        JsonObject saved = content("Fraction poster");
        // A parent's upload is stored as student notes for the child child1, with no tagging step.
        assertTrue(saved.get("is_student_notes").getAsBoolean());
        assertEquals("child1", saved.get("student_id").getAsString());
        // The list now has three rows, and the new note is the third, at index 2.
        RecyclerView list = list(form, R.id.recycler_view_content, 3);
        row(list, 2).performClick();
        View view = shown(a, ChapterContentViewFragment.class).getView();
        // The note opens already tagged with the child's name, and its PDF loads with one page.
        assertEquals("Asha Rao", text(view, R.id.taggedStudentName));
        waitUntil(() -> ((PDFView) view.findViewById(R.id.contentPdfView)).getPageCount() == 1);
    }
}
