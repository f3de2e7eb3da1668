/*
 * Pins the text that TMResponse.toString builds and the list that TMConsoleException aggregates.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.jupiter.api.Test;

class TMResponseTest
{
    @Test
    void textShowsFlagMessageAndReturnedObject()
    {
        TMResponse response = new TMResponse();
        response.setM_operationsucess(true);
        response.setM_message("done");
        // With no returned object the text stops after "Returned : "; a list then adds a tab, the
        // list's own text and CRLF.
        assertEquals("Operation: true\r\n\tMessage: done\r\n\tReturned : ", response.toString());
        response.setM_returnObject(new ArrayList<String>(Arrays.asList("a", "b")));
        assertEquals("Operation: true\r\n\tMessage: done\r\n\tReturned : \t[a, b]\r\n", response.toString());
    }

    @SuppressWarnings("deprecation")
    @Test
    void aggregateListIsTheExceptionItselfUntilOthersAreAdded()
    {
        TMConsoleException exception = new TMConsoleException("outer");
        // Before any add, the list holds just the exception itself.
        Collection<Throwable> alone = exception.getAggregatedExceptions();
        assertEquals(1, alone.size());
        assertSame(exception, alone.iterator().next());
        Exception first = new Exception("first");
        exception.addException(first);
        exception.addException(first);
        // After adds, only the added ones are listed, duplicates kept, and the exception itself is
        // gone.
        assertEquals(Arrays.asList(first, first), new ArrayList<Throwable>(exception.getAggregatedExceptions()));
    }
}
