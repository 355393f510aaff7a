package com.en.botsdk.models;

/**
 * An entry of CarouselMessage's old carousel list; nothing reads its content.
 */
public class CarouselDataModel {
}
