package com.garmevex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.garmevex.sdklib.auth.UserInfo;
import com.garmevex.sdklib.database.AccountStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private AccountStore store;

    @Before
    public void open() {
        ReflectionHelpers.setStaticField(AccountStore.class, "instance", null);
        store = AccountStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savesNewestFirstDeletesAndClearsPassword() {
        assertNull(store.getAllUsers());
        store.insertUser(new UserInfo("alice", "hash-a"));
        store.insertUser(new UserInfo("bob", "hash-b"));
        List<UserInfo> users = store.getAllUsers();
        assertEquals("bob", users.get(0).getUsername());
        assertEquals("hash-a", users.get(1).getPassword());
        assertTrue(store.hasUser("alice"));

        store.updatePassword("alice", "");
        assertEquals("", store.getAllUsers().get(1).getPassword());

        assertEquals(1, store.deleteUser("bob"));
        assertFalse(store.hasUser("bob"));
        assertFalse(store.hasUser(""));
        assertEquals(1, store.getAllUsers().size());
    }
}
