package com.example.tarjetero

// Enum con las tres pantallas principales del flujo de navegación
enum class Screen { Activation, Home, Settings }
