package com.cydario.lecturenotestrial;

/** Dark variant of <code>LectureNotesPrefs</code>. */
public class LectureNotesPrefsDark extends LectureNotesPrefs
{
	
}
