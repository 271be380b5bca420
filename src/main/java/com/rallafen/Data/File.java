package com.rallafen.Data;

/**
 * An image file of the user's. ProfilePictureUploaderService only keeps a field of this type.
 */
public class File {
}
