package com.example.profilecount;

// Tratamiento solo la crea; no se le llama nada.
public class LeerNumeros {
}
