@count
'ground 'ground 0 0 90         # TerrainTile: maps/louvre/ground.lst, x z, bounding radius
'light 'light 30 30            # Placement: sun x z
'lm_louvre3 'pyramide M(14,0,-6) '   # PyramidCutscene: label, transform, unused name
'buildinglouvre M(-5,0,6) '1 '1   # Building: objects/buildings/buildinglouvre, shadow and diffuse extension 1
'prop_benchlouvre M(4,0,4)   # BreakableProp: objects/props/benchlouvre
