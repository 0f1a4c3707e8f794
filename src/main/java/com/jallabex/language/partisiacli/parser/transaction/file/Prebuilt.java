package com.jallabex.language.partisiacli.parser.transaction.file;

import com.jallabex.language.partisiacli.parser.transaction.Payload;

/**
 * A transaction read from a file.
 */
public abstract class Prebuilt implements Payload {
}
