package com.eldenia.exchange.gui;
