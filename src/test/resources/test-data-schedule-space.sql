-- Schedule records and collaboration spaces for the schedule-message and space-permission tests.
INSERT INTO T_ABI_SCHEDULE_EXECUTE VALUES ('se1', 'emailPublish', 'sp1', '{"rows":3,"state":"done"}'),
    ('se2', 'themeExtract', NULL, NULL);
INSERT INTO T_ABI_COLLAB_SPACE VALUES ('sp0', 'Home', TRUE, FALSE), ('sp1', 'Sales', FALSE, FALSE),
    ('sp2', 'Finance', FALSE, TRUE);
INSERT INTO T_ABI_COLLAB_SPACE_MEMBER VALUES ('sp1', 'u1', TRUE), ('sp2', 'u2', FALSE);
