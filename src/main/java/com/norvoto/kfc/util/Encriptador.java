package com.norvoto.kfc.util;

/**
 * Tipo del campo encripta de EscribeLog. Nadie llama a un miembro suyo, asi que no tiene ninguno.
 */
public class Encriptador {

}
