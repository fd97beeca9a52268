package com.soldanor.hogwarts.login;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    @Test
    public void parentSignsInToParentDashboard() {
        FragmentActivity a = signIn(PARENT);
        assertTrue(a instanceof ParentDashboardActivity);
    }

    @Test
    public void teacherSignsInToTeacherDashboard() {
        FragmentActivity a = signIn(TEACHER);
        assertTrue(a instanceof DashboardActivity);
    }
}
